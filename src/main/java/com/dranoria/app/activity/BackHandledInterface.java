/*
 * Hosts keep the fragment passed here and forward back presses to it.
 */
package com.dranoria.app.activity;

/**
 * 由持有BackHandledFragment的Activity实现，返回键交给当前显示的Fragment处理
 */
public interface BackHandledInterface {
	void setSelectedFragment(BackHandledFragment selectedFragment);
}
