/*
 * Takes typed text and posts it to the server as either a comment on an opus or a reply to an
 * earlier message, depending on the tuserstate extra. initData reads the ids from the launching
 * intent and sets the toolbar title. Tapping the toolbar menu icon runs sendComment, which builds
 * the form from those same fields plus the typed text. Only the success callback closes the
 * screen, and in comment mode it first reports RESULT_OK to the caller.
 */
package com.vallenia.project.ui.opus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOpusCommentActivity extends NeedLoginActivity {

    private EditText et_content;

    private String opusId;
    private String opusUserId;
    /**
     * Mode flag from the intent, also sent to the server unchanged: "1" means reply and needs
     * ruserid and messageid, "0" means comment.
     */
    private String tuserstate;
    private String ruserid;
    private String messageid;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_send_draw_comment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initData() {
        opusId = getIntent().getStringExtra( "opusId" );
        opusUserId = getIntent().getStringExtra( "opusUserId" );
        tuserstate = getIntent().getStringExtra( "tuserstate" );

        // A missing id ends setup here, so the title is never set and the fields read after this
        // point stay null; the screen itself stays open.
        if(TextUtils.isEmpty( opusId ) || TextUtils.isEmpty( opusUserId )
                || TextUtils.isEmpty( tuserstate )) return;

        ruserid = getIntent().getStringExtra( "ruserid" );
        messageid = getIntent().getStringExtra( "messageid" );

        // In reply mode an empty reply id skips only the title; both ids were already stored above
        // and are still sent.
        if(TextUtils.equals( tuserstate, "1" )) {
            if (TextUtils.isEmpty( ruserid ) || TextUtils.isEmpty( messageid )) return;

            String rusername = getIntent().getStringExtra( "rusername" );
            tv_toolbar_tile.setText(TextUtils.concat( "回复 - ", rusername ));
        } else if(TextUtils.equals( tuserstate, "0" )) {
            String opusContent = getIntent().getStringExtra( "opusContent" );
            tv_toolbar_tile.setText(TextUtils.concat( "评论 - ", opusContent ));
        }


    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendOpusCommentActivity.this.finish();
            }
        } );

        iv_toolbar_menu.setImageResource( R.mipmap.ic_done_black_24dp );
        iv_toolbar_menu.setVisibility( View.VISIBLE );
        iv_toolbar_menu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        } );
    }

    private void sendComment() {
        String content = et_content.getText().toString();

        // An empty field sends nothing and shows nothing.
        if (TextUtils.isEmpty( content )) return;

        RequestParams params = new RequestParams();
        params.put( "catid", 61 );
        params.put( "newsid", opusId );
        params.put( "content", content );
        params.put( "tuserid", opusUserId );
        params.put( "tuserstate", tuserstate );
        // Reply ids are added only in mode "1"; in any other mode the form carries just the opus,
        // its author, the text and the mode.
        if (TextUtils.equals( tuserstate, "1" )) {
            params.put( "ruserid", ruserid );
            params.put( "messageid", messageid );
        }

        AsyncHttpClientUtil.post( SendOpusCommentActivity.this,
                "https://api.opus-service.example/AndroidApi/other.php?m=allcomments",
                params, new ResponseHandler( SendOpusCommentActivity.this, true, "发布中..." ) {
                    @Override
                    protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                        if(TextUtils.equals( tuserstate, "1" )) {
                            showShortToast("回复成功");
                            SendOpusCommentActivity.this.finish();
                        } else {
                            // Every mode other than "1" lands here, so only comments, not replies,
                            // give the caller RESULT_OK.
                            SendOpusCommentActivity.this.setResult( RESULT_OK );
                            showShortToast("评论成功");
                            SendOpusCommentActivity.this.finish();
                        }
                    } } );
    }
}
