/*
 * Shows a discover item's web page inside the app and offers sharing from a drop-down menu.
 * initViews finds the navigation bar, adds its right icon, builds the popup and sets up the
 * WebView. fillData depends on those views already existing: it reads the DiscoverModel passed as
 * the "data" extra and loads its content as the URL. The share handler reuses that same model for
 * the title, text, links and image, so it relies on fillData having stored it.
 */
package cc.jalrozo.thething.app.user.discovery.activities;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.share.OnekeyShare;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;

public class WebViewActivity extends TTBaseActivity implements View.OnClickListener{
    private NavigationBar navigationBar;

    private WebView webView;

    private PopupWindow popupWindow;

    private DiscoverModel discoverModel;

    /**
     * Every link the page follows is loaded in this same WebView instead of being handed to
     * another app; returning true tells WebView the navigation was handled here.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each time a page reports its title it replaces the navigation bar title, so the bar
            // follows the page as the user moves through links.
            navigationBar.setTitle(title);
        }
    };


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);

        setupNavigationRightItem();

        initPopupWindow();

        initWebView();
    }

    private void initWebView() {
        webView = (WebView)findViewById(R.id.web_view);

        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Picks the default zoom from screen density: low density gets CLOSE and high density gets
        // FAR. Medium density, and any other density such as xhdpi, keeps the MEDIUM value set
        // just below.
        int screenDensity = getResources().getDisplayMetrics().densityDpi ;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM ;
        switch (screenDensity){
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE ;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR ;
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void fillData() {
        // The starting Intent must carry a serialized DiscoverModel under "data". If that extra is
        // missing, discoverModel is null and the next line throws.
        discoverModel =(DiscoverModel)getIntent().getSerializableExtra("data");

        // The model's content field is treated as a URL, both here and again as the share link in
        // onClick.
        webView.loadUrl(discoverModel.getContent());
    }

    /**
     * 设置导航条中右边元素。
     */
    private void setupNavigationRightItem() {
        // The icon is built in code and handed to the navigation bar as its right view.
        ImageView rightItem = new ImageView(mContext);
        rightItem.setBackgroundResource(R.drawable.more_icon);

        LinearLayout.LayoutParams rightItemLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightItemLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        // The cast below needs setRightView to have placed the icon inside a LinearLayout. The
        // listener goes on that parent, so the whole container is the tap target and the menu
        // drops down beneath it.
        navigationBar.setRightView(rightItem);

        ((LinearLayout) rightItem.getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // popupWindow is created by initPopupWindow, which initViews calls right
                        // after this method, so it is already set by the time the user can tap.
                        if (popupWindow != null) {
                            popupWindow.showAsDropDown(v, 0, 0);
                        }
                    }
                }
        );
    }

    /**
     * 初始化Popup弹出窗体
     */
    private void initPopupWindow()
    {
        View popupView = LayoutInflater.from(this).inflate(R.layout.operate_popup_view, null);
        TextView deleteBtn = (TextView)popupView.findViewById(R.id.delete_item);
        // Only the share entry is offered on this screen. Its clicks go to this activity's
        // onClick, which is the only handler it implements.
        deleteBtn.setVisibility(View.GONE);
        TextView shareBtn = (TextView)popupView.findViewById(R.id.share_item);
        shareBtn.setOnClickListener(this);

        // Tapping outside the menu dismisses it, because the window is made outside-touchable and
        // focusable and has a background drawable.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Closes the menu first and then builds the share sheet from the model loaded in fillData, so
     * the page's own URL is what gets shared.
     */
    @Override
    public void onClick(View view) {
        //分享
        popupWindow.dismiss();

        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(true);

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("分享 "+discoverModel.getTitle());
        // text是分享文本
        oks.setText(discoverModel.getDescription());
        // titleUrl是标题的网络链接
        oks.setTitleUrl(discoverModel.getContent());
        oks.setImageUrl(discoverModel.getShareImage());
        oks.setDialogMode();

        oks.setUrl(discoverModel.getContent());

        // 启动分享GUI
        oks.show(mContext);
    }

}
