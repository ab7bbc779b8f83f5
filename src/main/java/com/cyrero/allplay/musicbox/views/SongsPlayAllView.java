/*
 * A compound row that inflates its own layout, shows a formatted song count and forwards taps to
 * its own listener type.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

public class SongsPlayAllView extends LinearLayout {

    private TextView mSongsNumText;

    private OnClickListener mOnClickListener;

    private Context mContext;

    public SongsPlayAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_songs_play_all, this, true);
        mSongsNumText = (TextView) findViewById(R.id.play_all_num);
    }

    /**
     * The count is passed as a string argument into the play-all format resource.
     */
    public void setSongsNumber(int count) {
        mSongsNumText.setText(mContext.getString(R.string.special_item_play_all_num,
                String.valueOf(count)));
    }

    /**
     * This overload takes the nested OnClickListener, which shadows View's inside this class; it
     * stores the listener and registers a View listener that calls it with this view, so a null
     * listener makes taps do nothing.
     */
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(SongsPlayAllView.this);
                }
            }
        });
    }

    public static interface OnClickListener {
        void onClick(View view);
    }

}
