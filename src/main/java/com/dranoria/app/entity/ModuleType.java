package com.dranoria.app.entity;

/**
 * The order matters if ordinal() is used. SERVICE is 0 and PROMOTION is 1, matching the note
 * below.
 */
public enum ModuleType {
	/**
	 *  0 服务 1营销
	 */
	SERVICE,
	PROMOTION
}
