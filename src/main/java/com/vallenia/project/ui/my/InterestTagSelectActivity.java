/*
 * Lets the user pick up to three interest tags from a list fetched from the server and shown in a
 * grid whose cells toggle on click. initData reads the launch extras first: either registration
 * details, or a comma-joined tag string that was already chosen. It then requests the tag list and
 * marks each fetched tag selected when its name is among the preselected ones. The shared selects
 * list holds the chosen names and the list of Tag rows backs the adapter, and cell clicks keep
 * both in step. On confirm, a registration launch posts the selection to a register endpoint,
 * stores the returned user and opens the recommendation screen; any other launch hands the
 * comma-joined selection back as the "tag" result.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.InterestTag;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testpersonalcenter.RecommendAttActivity2;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//兴趣标签选择
public class InterestTagSelectActivity extends BaseActivity
{
    /**
     * Decides at submit whether the tags are sent to the server or returned to the caller.
     */
    private boolean is_from_register;//是否通过注册流程进入此页面
    /**
     * Read only when is_from_register is true; it picks the third-party register endpoint, which
     * also sends thirdtype.
     */
    private boolean isfrom_phonebound;
    private String thirdtype;
    private String phone;//注册时输入的手机号码
    /**
     * Rows behind the grid, rebuilt on each tag-list response; each row's select flag tracks
     * whether its content is in selects.
     */
    private List<Tag> list=new ArrayList<>();
    /**
     * Names of the chosen tags. The click handler never adds a duplicate and allows at most three,
     * though the list can start with more when seeded from the "tag" extra.
     */
    private List<String> selects=new ArrayList<>();
    private GridAdapter adapter;


    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_interest_tag_select;
    }

    @Override
    protected void initToolbar()
    {

    }

    /**
     * Confirm submits the selection; back finishes without setting a result, so a caller waiting
     * for the tag result receives a cancelled result.
     */
    public void click(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_sure:
                submit();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void initUi(Bundle savedState)
    {
        GridView gv= (GridView) findViewById(R.id.gv);
        // The adapter field is assigned here and later notified by the tag-list response.
        gv.setAdapter(adapter=new GridAdapter());
    }

    @Override
    protected void initData()
    {
        is_from_register=getIntent().getBooleanExtra("is_from_register",false);
        if (is_from_register)
        {
            phone=getIntent().getStringExtra("phone");
            isfrom_phonebound=getIntent().getBooleanExtra("isfrom_phonebound",false);
            if (isfrom_phonebound)
            {
                thirdtype=getIntent().getStringExtra("thirdtype");
            }
        }else
        {
            // Outside registration the caller passes the current selection as one comma-joined
            // string, so "a,b" becomes ["a","b"]; a string without a comma is taken as a single
            // tag.
            String select=getIntent().getStringExtra("tag");
            if (!TextUtils.isEmpty(select))
            {
                if (select.contains(","))
                {
                    String[] tags=select.split(",");
                    Collections.addAll(selects,tags);
                }else
                {
                    selects.add(select);
                }
            }
        }
        // Runs after selects is seeded so that matching rows can be marked selected when the
        // response arrives.
        getTagList();
    }

    @Override
    protected void initAction()
    {

    }
    private void submit()
    {
        // Joins selects with commas, so ["a","b"] gives "a,b" once the trailing comma is removed;
        // an empty selection gives "". Only the non-registration path uses this string.
        StringBuilder sb=new StringBuilder();
        for (String s:selects)
        {
            sb.append(s);
            sb.append(",");
        }
        if (sb.length()>0)
        {
            sb.deleteCharAt(sb.length()-1);
        }
        if (is_from_register)
        {
            if (isfrom_phonebound) {
                finishRegister_thirdLogin();
            } else {
                finishRegister();
            }
        }else
        {
            // Reuses the launching intent so that its other extras go back along with the updated
            // "tag".
            Intent intent=getIntent();
            intent.putExtra("tag",sb.toString());
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    private class GridAdapter extends BaseAdapter
    {
        private LayoutInflater inflater=LayoutInflater.from(InterestTagSelectActivity.this);

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int i)
        {
            return list.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            // Recycled cells keep their Holder in the view tag, so the TextView is looked up only
            // when a cell is first inflated.
            final Holder holder;
            View view;
            if (convertView==null)
            {
                holder=new Holder();
                view=inflater.inflate(R.layout.griditem_dropdown,null);
                holder.tv= (TextView) view.findViewById(R.id.tv);
                view.setTag(holder);
            }else
            {
                view=convertView;
                holder= (Holder) convertView.getTag();
            }
            final Tag tag=list.get(i);
            holder.tv.setText(tag.getContent());
            holder.tv.setSelected(tag.isSelect());
            // A fresh listener is attached on every bind so that it captures the Tag for this
            // position and replaces any listener left on a recycled view.
            holder.tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only a new selection is limited: with three chosen, selecting a fourth is
                    // refused with a toast, while deselecting is always allowed.
                    if (!tag.isSelect()&&selects.size()>=3)
                    {
                        showShortToast("最多选择3个");
                        return;
                    }
                    // View state, row flag and selects are flipped together, so a recycled cell
                    // redrawn from its row shows the same state.
                    holder.tv.setSelected(!holder.tv.isSelected());
                    tag.setSelect(!tag.isSelect());
                    if (tag.isSelect())
                    {
                        if (!selects.contains(tag.getContent()))
                        {
                            selects.add(tag.getContent());
                        }
                    }else {
                        if (selects.contains(tag.getContent()))
                        {
                            selects.remove(tag.getContent());
                        }
                    }
                }
            });
            return view;
        }

        class Holder
        {
            public TextView tv;
        }
    }

    /**
     * Grid row holding a tag name and whether it is currently selected.
     */
    private class Tag
    {
        public Tag(String content)
        {
            this.content = content;
        }

        public Tag(String content, boolean select)
        {
            this.content = content;
            this.select = select;
        }

        String content;
        boolean select;

        public String getContent()
        {
            return content;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        public boolean isSelect()
        {
            return select;
        }

        public void setSelect(boolean select)
        {
            this.select = select;
        }
    }
    private void getTagList()
    {
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=member_fication", new RequestParams(), new ResponseHandler(this,false,"")
        {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException
            {
                JSONArray array=content.getJSONArray("data");
                List<InterestTag> tags= new Gson().fromJson(array.toString(),new TypeToken<List<InterestTag>>(){}.getType());
                // Rows are replaced rather than appended, so a repeated response does not
                // duplicate the grid.
                list.clear();
                for (InterestTag t:tags)
                {
                    // A row starts selected when its keyname exactly equals one entry of selects,
                    // so with selects ["music"] only the "music" row starts selected. Selected
                    // names missing from the fetched list stay in selects and still count toward
                    // the limit of three.
                    boolean select=false;
                    for (String s:selects)
                    {
                        if (TextUtils.equals(t.getKeyname(),s))
                        {
                            select=true;
                            break;
                        }
                    }
                    list.add(new Tag(t.getKeyname(),select));

                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }
    private void finishRegister()
    {
        // Registration needs at least one tag; an empty selection only shows a toast and stays on
        // the page.
        if (selects.size()==0)
        {
            showShortToast("请至少选择一个标签");
        }else
        {
            RequestParams params=new RequestParams();
            params.put("username",phone);
            // Sends the tag names as an array parameter, not the comma-joined string built in
            // submit.
            params.put("groups",selects.toArray());
            params.put("type",2);
            AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=register_groups", params, new ResponseHandler(this,true,"")
            {
                @Override
                protected void OnSuccessContentParse(JSONObject content) throws JSONException
                {
                    showShortToast("注册成功");
                    // The returned user becomes the current user and is saved locally, and the
                    // token header is added. Only then is the push alias set from its userid and
                    // the recommendation screen opened, and this page closes.
                    JSONObject data=content.getJSONObject("data");
                    LoginUserInfoDelegate delegate=new Gson().fromJson(data.toString(),LoginUserInfoDelegate.class);
                    LoginUserInfo loginUserInfo=delegate.toLoginUserInfo();
                    GlobalInfoManager.setUserInfo(InterestTagSelectActivity.this,loginUserInfo);
                    GlobalInfoManager.saveLocalUserInfo(InterestTagSelectActivity.this,loginUserInfo);
                    AsyncHttpClientUtil.addAndroidTokenToHeader(InterestTagSelectActivity.this);
                    setJpushAlias(loginUserInfo.getUserid());
                    startActivity(new Intent(InterestTagSelectActivity.this,RecommendAttActivity2.class));
                    finish();
                }
            });
        }
    }
    private void setJpushAlias(final String userid)
    {
        if (TextUtils.isEmpty(userid))
        {
            return;
        }
        // Any nonzero result calls setAlias again a minute later, until it succeeds. An empty
        // userid is never sent.
        JPushInterface.setAlias(getApplicationContext(), userid, new TagAliasCallback()
        {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags)
            {
                if (responseCode!=0)
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setJpushAlias(userid);
                        }
                    }, 60 * 1000);
                }
            }
        });
    }
    /**
     * Works like finishRegister except for the endpoint and the extra thirdtype parameter, which
     * is read only when isfrom_phonebound was set at launch.
     */
    private void finishRegister_thirdLogin()
    {
        if (selects.size()==0)
        {
            showShortToast("请至少选择一个标签");
        }else
        {
            RequestParams params=new RequestParams();
            params.put("username",phone);
            params.put("groups",selects.toArray());
            params.put("type",2);
            params.put("thirdtype", thirdtype);
            AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/thirdparty.php?m=thirdparty_groups", params, new ResponseHandler(this,true,"")
            {
                @Override
                protected void OnSuccessContentParse(JSONObject content) throws JSONException
                {
                    showShortToast("注册成功");
                    JSONObject data=content.getJSONObject("data");
                    LoginUserInfoDelegate delegate=new Gson().fromJson(data.toString(),LoginUserInfoDelegate.class);
                    LoginUserInfo loginUserInfo=delegate.toLoginUserInfo();
                    GlobalInfoManager.setUserInfo(InterestTagSelectActivity.this,loginUserInfo);
                    GlobalInfoManager.saveLocalUserInfo(InterestTagSelectActivity.this,loginUserInfo);
                    AsyncHttpClientUtil.addAndroidTokenToHeader(InterestTagSelectActivity.this);
                    setJpushAlias(loginUserInfo.getUserid());
                    startActivity(new Intent(InterestTagSelectActivity.this,RecommendAttActivity2.class));
                    finish();
                }
            });
        }
    }
}
