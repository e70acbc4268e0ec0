/*
 * Reuses the bill list screen and changes only its title and the log URL it reads.
 */
package com.dranoria.app.activity;

import com.dranoria.app.commons.NEWURLs;

/**
 * 锁定资金明细：与交易明细同一列表，读锁定日志
 */
public class BlockListFragment extends MyBillListFragment {

	@Override
	protected String title() {
		return "锁定资金";
	}

	@Override
	protected String logUrl() {
		return NEWURLs.LOCK_LOG;
	}
}
