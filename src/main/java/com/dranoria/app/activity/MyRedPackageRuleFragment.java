/*
 * Shows the red-package rules as a web page inside a WebView, with JavaScript enabled and followed
 * links kept in the same view. The hardware back key and the on-screen back layout lead to the
 * same place. When the arguments' "from" value is "home", a new home fragment replaces the
 * container. With any other value, or with no arguments, a new red-package list fragment takes its
 * place.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoria.app.R;

public class MyRedPackageRuleFragment extends BackHandledFragment implements
        View.OnClickListener {
    private View back;
    private WebView ruletext;
    private FragmentManager frm;

    public MyRedPackageRuleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frm = getFragmentManager();
        View rootView = inflater.inflate(R.layout.fragment_redpaclket_rules,
                container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Hides the activity's bottom view, as the list screen does.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = rootView.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        ruletext = (WebView) rootView.findViewById(R.id.ruleText);
        // Page text that declares no charset is decoded as UTF-8.
        ruletext.getSettings().setDefaultTextEncodingName("UTF-8");
        //启用JavaScript
        ruletext.getSettings().setJavaScriptEnabled(true);
        ruletext.loadUrl("http://www.appserver.example/mobile/index.php?do=extend&view=red_package&op=rule&no_nav=1");
        // Links the user follows from the rule page go through this client.
        ruletext.setWebViewClient(new WebviewClient());
    }

    class WebviewClient extends WebViewClient {

        /**
         * Loads each followed URL in this same WebView and returns true, so the link is not handed
         * to another app such as a browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // A list fragment reached this way is a new instance, so it requests its counts and list
        // again; returns false after committing.
        if (getArguments() != null) {
            if ("home".equals(getArguments().getString("from"))) {
                NewHomeFragment homeFragment = new NewHomeFragment();
                frm.beginTransaction().replace(R.id.usercontent, homeFragment)
                        .commit();
            } else {
                MyRedPackageListFragment redlist = new MyRedPackageListFragment();
                frm.beginTransaction().replace(R.id.usercontent, redlist)
                        .commit();
            }
        } else {
            MyRedPackageListFragment redlist = new MyRedPackageListFragment();
            frm.beginTransaction().replace(R.id.usercontent, redlist).commit();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // Same three-way choice as onBackPressed.
                if (getArguments() != null) {
                    if ("home".equals(getArguments().getString("from"))) {
                        NewHomeFragment homeFragment = new NewHomeFragment();
                        frm.beginTransaction()
                                .replace(R.id.usercontent, homeFragment).commit();
                    } else {
                        MyRedPackageListFragment redlist = new MyRedPackageListFragment();
                        frm.beginTransaction()
                                .replace(R.id.usercontent, redlist).commit();
                    }
                } else {
                    MyRedPackageListFragment redlist = new MyRedPackageListFragment();
                    frm.beginTransaction()
                            .replace(R.id.usercontent, redlist).commit();
                }
                break;
            default:
                break;
        }
    }

}
