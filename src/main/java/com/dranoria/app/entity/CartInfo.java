/*
 * Serializable shopping cart line with goods id, season id, thumbnail, title and quantity as
 * strings, int prize, all_amount and current_amount, and a selection flag. isChoosed is protected,
 * so subclasses and classes in this package can set it directly without going through
 * setIsChoosed.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * 说明:购物车子项
 *
 */
public class CartInfo implements Serializable {

    /**
     * 商品ID
     */
    private String goods_id;

    /**
     * 季节ID
     */
    private String season_id;

    /**
     * 商品图
     */
    private String goods_thumb;

    /**
     * 商品名
     */
    private String goods_title;

    /**
     * 数量
     */
    private String num;
    
    /**
     * The int fields default to 0 until they are set, so an unset item reads 0 rather than null.
     */
    private int prize;  

    private int all_amount;
    private int current_amount;
    
    public int getPrize() {
		return prize;
	}

	public void setPrize(int prize) {
		this.prize = prize;
	}

	public int getAll_amount() {
		return all_amount;
	}

	public void setAll_amount(int all_amount) {
		this.all_amount = all_amount;
	}

	public int getCurrent_amount() {
		return current_amount;
	}

	public void setCurrent_amount(int current_amount) {
		this.current_amount = current_amount;
	}

	/**
     * 子条目是否处于选中状态
     */
    protected boolean isChoosed;

    /**
     * The flag starts false, so a new item is unselected until setIsChoosed(true) is called.
     */
    public boolean isChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

	public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }


}
