/*
 * Shows the payment terms page in a WebView, titled "付款条款", inside the help layout. initViews
 * binds the back area, title and WebView, then loads a fixed URL with UTF-8 as the default text
 * encoding. It installs WebviewClient so that links followed on the page open in the same WebView.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranoria.app.R;

public class TermsFragment extends BackHandledFragment implements View.OnClickListener {

    private View back;
    private TextView title;
    private WebView terms;

    private FragmentManager frg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frg = getFragmentManager();
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        back = rootView.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText("付款条款");
        back.setVisibility(View.VISIBLE);
        terms = (WebView) rootView.findViewById(R.id.helpContent);
        terms.getSettings().setDefaultTextEncodingName("UTF-8");
        terms.loadUrl("http://api.mall.example/m/extend/order");
        terms.setWebViewClient(new WebviewClient());
    }

    @Override
    public void onClick(View v) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Loads every followed URL into the same view and returns true, so navigation stays inside
     * this WebView instead of going to another app.
     */
    class WebviewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
