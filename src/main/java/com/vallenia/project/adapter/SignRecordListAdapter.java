package com.vallenia.project.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.SignRecord;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * The growth record: one row per sign-in with the time it was made. Each sign-in adds one to the
 * growth value (SignCenterActivity), which the row's layout states.
 */
public class SignRecordListAdapter extends RecyclerArrayAdapter<SignRecord> {

    public SignRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignRecordViewHolder(parent);
    }

    private class SignRecordViewHolder extends BaseViewHolder<SignRecord> {

        private TextView tv_time;

        SignRecordViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_sign_record);
            tv_time = $(R.id.tv_time);
        }

        @Override
        public void setData(SignRecord record) {
            tv_time.setText(record.getAddtime());
        }
    }
}
