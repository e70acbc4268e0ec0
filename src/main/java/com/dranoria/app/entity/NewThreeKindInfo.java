/*
 * Bundles up to three NewThirdGoodsKind values in fixed slots. The no-argument constructor leaves
 * all three null, and the setters accept null, so readers should check each slot before use.
 */
package com.dranoria.app.entity;

public class NewThreeKindInfo {

	private NewThirdGoodsKind goodsKind1;
	private NewThirdGoodsKind goodsKind2;
	private NewThirdGoodsKind goodsKind3;

	public NewThreeKindInfo() {
		super();
	}

	/**
	 * Slots are filled in argument order: the first argument becomes goodsKind1 and the third
	 * becomes goodsKind3.
	 */
	public NewThreeKindInfo(NewThirdGoodsKind goodsKind1, NewThirdGoodsKind goodsKind2, NewThirdGoodsKind goodsKind3) {
		super();
		this.goodsKind1 = goodsKind1;
		this.goodsKind2 = goodsKind2;
		this.goodsKind3 = goodsKind3;
	}

	public NewThirdGoodsKind getGoodsKind1() {
		return goodsKind1;
	}

	public void setGoodsKind1(NewThirdGoodsKind goodsKind1) {
		this.goodsKind1 = goodsKind1;
	}

	public NewThirdGoodsKind getGoodsKind2() {
		return goodsKind2;
	}

	public void setGoodsKind2(NewThirdGoodsKind goodsKind2) {
		this.goodsKind2 = goodsKind2;
	}

	public NewThirdGoodsKind getGoodsKind3() {
		return goodsKind3;
	}

	public void setGoodsKind3(NewThirdGoodsKind goodsKind3) {
		this.goodsKind3 = goodsKind3;
	}

}
