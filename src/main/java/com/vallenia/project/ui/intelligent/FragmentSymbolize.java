/*
 * Loads the symbol list from the server once during setup and feeds it to a side bar and a show
 * view, with a bottom bar for the entries picked in the show view. initAction chains them: a
 * side-bar pick changes the name in the show view, the show view's picked children go to the
 * bottom bar, and a bottom-bar click removes that value from the show view. After a load the show
 * view is set to the first entry's keyname. A failed load shows a snackbar whose action sends the
 * request again.
 */
package com.vallenia.project.ui.intelligent;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentSymbolize;
import com.vallenia.project.bean.IntelligentSymbolizeChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.widget.intelligent.symbolize.ParamsSymbolizeBottomBar;
import com.vallenia.project.widget.intelligent.symbolize.ParamsSymbolizeShowView;
import com.vallenia.project.widget.intelligent.symbolize.ParamsSymbolizeSideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSymbolize extends BaseFragment {
    private ParamsSymbolizeSideBar pssb;
    private ParamsSymbolizeShowView pssv;
    private ParamsSymbolizeBottomBar psbb;


    @Override
    protected void initUi() {
        pssb = (ParamsSymbolizeSideBar) contentView.findViewById(R.id.pssb);
        pssv = (ParamsSymbolizeShowView) contentView.findViewById(R.id.pssv);
        psbb = (ParamsSymbolizeBottomBar) contentView.findViewById(R.id.psbb);

    }

    @Override
    public int getMainLayout() {

        return R.layout.fragment_intelligent_symbolize;
    }

    @Override
    protected void initData() {

        getParams();
    }

    @Override
    protected void initAction() {
        pssb.setItemSelectListener(new ParamsSymbolizeSideBar.ItemSelectListener() {
            @Override
            public void itemSelect(String name) {
                pssv.changeName(name);
            }
        });

        pssv.setItemSelectListener(new ParamsSymbolizeShowView.ItemSelectListener() {
            @Override
            public void ItemSelect(List<IntelligentSymbolizeChild> mPeekResult) {
                psbb.setData(mPeekResult);
            }
        });

        psbb.setItemClickListener(new ParamsSymbolizeBottomBar.ItemClickListener() {
            @Override
            public void itemClick(String Value) {
                pssv.removeParam(Value);
            }
        });
    }

    private void getParams() {
        // Without an activity no request is sent; each callback repeats the check because the
        // fragment may be detached before the reply arrives.
        if (getActivity() == null) {
            return;
        }

        // The request carries empty parameters; the query is in the URL.
        AsyncHttpClientUtil.post(getActivity(), "https://api.app.example/AndroidApi/painting_extend.php?m=painting_colour", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("正在获取象征");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (TextUtils.equals(object.getString("errorCode"), "0")) {
                        JSONArray data = object.getJSONArray("data");
                        List<IntelligentSymbolize> intelligentSymbolizes = new Gson().fromJson(data.toString(), new TypeToken<List<IntelligentSymbolize>>() {
                        }.getType());
                        // Both views get the same parsed list before any name is chosen, so
                        // changeName below acts on filled data.
                        pssb.setData(intelligentSymbolizes);
                        pssv.setData(intelligentSymbolizes);
                        // An empty list selects nothing; otherwise the first entry's keyname is
                        // passed to changeName, the same call a side-bar pick makes.
                        if (intelligentSymbolizes.size() > 0) {
                            pssv.changeName(intelligentSymbolizes.get(0).getKeyname());
                        }
                    } else {
                        // A non-zero errorCode offers a retry. A malformed body logs the
                        // exception and also offers a retry.
                        getParamsFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getParamsFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                getParamsFailed();
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and after failure alike, dismissing the indicator
                // that onStart showed.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingIndicator();
            }
        });
    }

    /**
     * 获取参数失败Snackbar提示
     */
    private void getParamsFailed() {
        // The indefinite snackbar stays until its retry action is tapped, which calls getParams
        // again; each new failure shows a fresh snackbar.
        final Snackbar snackbar = Snackbar.make(contentView.findViewById(R.id.fl_content), "获取象征失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParams();
            }
        });
        snackbar.show();
    }
}
