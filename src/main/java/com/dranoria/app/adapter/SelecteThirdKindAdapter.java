package com.dranoria.app.adapter;

import android.content.Context;

import com.dranoria.app.entity.ThirdGoodsKind;

import java.util.List;

/**
 * Categories under one parent to pick from; same rows and highlight as ThirdKindAdapter.
 */
public class SelecteThirdKindAdapter extends ThirdKindAdapter {

    /**
     * Adds nothing. Rows, selection and highlight all come from ThirdKindAdapter.
     */
    public SelecteThirdKindAdapter(Context context, List<ThirdGoodsKind> list) {
        super(context, list);
    }
}
