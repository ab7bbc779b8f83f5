/*
 * A custom action bar: a centered title plus a left side and a right side, each with an icon and a
 * text. Each show and noShow method sets visibility together with text, color, background and
 * click listener for one state. This keeps a hidden or static part from staying clickable or
 * looking tappable. One text size, picked at construction from the screen width, is shared by the
 * title, the left text and the default-size right text. Host screens expose the bar through
 * ICustiomViewActionBar. The bar can also toggle a PlayerControlBarView that is handed in
 * separately.
 */
package com.cyrero.allplay.musicbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustiomViewActionBar extends RelativeLayout {
    /**
     * These are the size types accepted by resizeRightText.
     */
    public static final int SIZE_DEFAULT = 0;
    public static final int SIZE_NOW_PLAYING = SIZE_DEFAULT + 1;
    public interface ICustiomViewActionBar
    {
        public CustiomViewActionBar getCustiomViewActionBar();
    }
    
    /**
     * These are the values passed to TextView.setTextSize, which treats them as scaled pixels.
     */
    private static final int TEXT_SIZE_SMALL = 14;
    private static final int TEXT_SIZE_MEDIUM = 18;
    private static final int TEXT_SIZE_LARGE = 22;
    
    private TextView mActionBarTitle;
    private LinearLayout mActionBarLeftSide;
    private TextView mActionBarLeftText;
    private LinearLayout mActionBarRightSide;
    private ImageView mActionBarLeftIcon;
    private ImageView mActionBarRightIcon;
    private TextView mActionBarRightText;
    private PlayerControlBarView mPlayerControlBarView;
    /**
     * This is set once in initView so that resizeRightText(SIZE_DEFAULT) can restore it later.
     */
    private int mTextSize;
    public CustiomViewActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    public CustiomViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public CustiomViewActionBar(Context context) {
        super(context);
        initView(context);
    }
    /**
     * All three constructors call this method. Inflating with attach set to true makes the
     * layout's views children of this bar, which is why the findViewById calls below succeed.
     */
    private void initView(final Context context) {
        
        LayoutInflater infService = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.action_bar_musicbox, this, true);
        
        mActionBarTitle = (TextView) findViewById(R.id.action_bar_musicbox_center);
        mActionBarLeftSide = (LinearLayout)findViewById(R.id.action_bar_musicbox_left);
        mActionBarLeftText = (TextView) findViewById(R.id.action_bar_musicbox_left_text);
        mActionBarLeftIcon = (ImageView)findViewById(R.id.action_bar_musicbox_left_icon);
        mActionBarRightSide = (LinearLayout)findViewById(R.id.action_bar_musicbox_right);
        mActionBarRightText = (TextView) findViewById(R.id.action_bar_musicbox_right_text);
        mActionBarRightIcon = (ImageView)findViewById(R.id.action_bar_musicbox_right_icon);
        
        mTextSize = getActionBarTextSize();
        mActionBarTitle.setTextSize(mTextSize);
        mActionBarLeftText.setTextSize(mTextSize);
        
        ViewGroup.LayoutParams para = mActionBarTitle.getLayoutParams();
        // The title gets a fixed 180dp width, so long player names do not grow it into the side
        // areas.
        para.width = DensityUtil.dip2px(getContext(), 180);
        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mActionBarTitle.setLayoutParams(para);
        mActionBarTitle.setSelected(true);
    }
    
    // Picks the text size from the screen width in inches
    private int getActionBarTextSize() {       
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth  = dm.widthPixels;  
        int densityDpi = dm.densityDpi; 
        
        // For example, 720 px at 320 dpi gives 2.25 and size 14; 1080 px at 420 dpi gives about
        // 2.57 and size 18; 1440 px at 440 dpi gives about 3.27 and size 22.
        float x = (float) screenWidth / densityDpi; 
        int textSize = TEXT_SIZE_MEDIUM;
        
        if(x <= 2.5)
        {
            return TEXT_SIZE_SMALL;
        }
        else if(x > 2.5 && x < 3.0)
        {
            return TEXT_SIZE_MEDIUM;
        }
        else if( x>= 3.0)
        {
            return TEXT_SIZE_LARGE;
        }
        // This is reached only when x is NaN, as with zero width and zero density, because every
        // comparison above is then false.
        return textSize;
   }
    
    public TextView getActionBarTitle() {
        return mActionBarTitle;
    }
    
    public void showTitleSelectPlayer()
    {
        mActionBarTitle.setText(R.string.playerlistfragment_select_player);
        mActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        // Clearing the listener makes the title inert in this state, unlike showTitlePlayerName.
        mActionBarTitle.setOnClickListener(null);
        mActionBarTitle.setBackgroundResource(R.drawable.actionbar_button);
    }
    
    /**
     * The orange color and the button background mark the title as tappable, and the given
     * listener handles the tap.
     */
    public void showTitlePlayerName(String playerName, OnClickListener l)
    {
        mActionBarTitle.setText(playerName);
        mActionBarTitle.setTextColor(getResources().getColor(R.color.touchable_orange));
        mActionBarTitle.setOnClickListener(l);
        mActionBarTitle.setBackgroundResource(R.drawable.actionbar_button);
    }
    
    /**
     * A white title on the solid background with no listener shows a static heading;
     * showTitleLogin uses the same pattern.
     */
    public void showTitleGroup()
    {
        mActionBarTitle.setText(R.string.groupplayersdialog_title);
        mActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitle.setOnClickListener(null);
        mActionBarTitle.setBackgroundResource(R.drawable.solid_actionbar_bg);
    }

    public void showTitleLogin() {
        mActionBarTitle.setText(R.string.login);
        mActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitle.setOnClickListener(null);
        mActionBarTitle.setBackgroundResource(R.drawable.solid_actionbar_bg);
    }
    
    public LinearLayout getActionBarLeftSide() {
        return mActionBarLeftSide;
    }
    
    public void noShowLeftSide()
    {
        // INVISIBLE rather than GONE keeps the side's space in the layout while removing its click
        // handler and button look.
        mActionBarLeftSide.setVisibility(INVISIBLE);
        mActionBarLeftSide.setOnClickListener(null);
        mActionBarLeftSide.setBackgroundResource(R.drawable.solid_actionbar_bg);
    }
    
    public void showLeftSide(OnClickListener l)
    {
        mActionBarLeftSide.setVisibility(VISIBLE);
        mActionBarLeftSide.setOnClickListener(l);
        mActionBarLeftSide.setBackgroundResource(R.drawable.actionbar_button);
    }
    
    
    public LinearLayout getActionBarRightSide() {
        return mActionBarRightSide;
    }
    
    public void noShowRightSide()
    {
        mActionBarRightSide.setVisibility(INVISIBLE);
        mActionBarRightSide.setOnClickListener(null);
        mActionBarRightSide.setBackgroundResource(R.drawable.solid_actionbar_bg);
    }
    
    public void showRightSide(OnClickListener l)
    {
        mActionBarRightSide.setVisibility(VISIBLE);
        mActionBarRightSide.setOnClickListener(l);
        mActionBarRightSide.setBackgroundResource(R.drawable.actionbar_button);
    }

    public ImageView getActionBarLeftIcon() {
        return mActionBarLeftIcon;
    }
    
    public void noShowLeftIcon()
    {
        // Icons use GONE, so a hidden icon takes no space beside its text.
        mActionBarLeftIcon.setVisibility(GONE);
    }
    
    public void showLeftIcon()
    {
        mActionBarLeftIcon.setVisibility(VISIBLE);
        mActionBarLeftIcon.setImageResource(R.drawable.icon_back);
    }

    public TextView getActionBarLeftText() {
        return mActionBarLeftText;
    }
    
    public void showLeftText(CharSequence text) {
        mActionBarLeftText.setVisibility(VISIBLE);
        mActionBarLeftText.setText(text);
        mActionBarLeftText.setTextColor(getResources().getColor(R.color.white));
    }

    public void showLeftText(int resid) {
        mActionBarLeftText.setVisibility(VISIBLE);
        mActionBarLeftText.setText(resid);
        mActionBarLeftText.setTextColor(getResources().getColor(R.color.white));
    }

    public ImageView getActionBarRightIcon() {
        return mActionBarRightIcon;
    }
    
    public void noShowRightIcon()
    {
        mActionBarRightIcon.setVisibility(GONE);
    }
    
    public void showRightIconForMenusIcon()
    {
        mActionBarRightIcon.setVisibility(VISIBLE);
        // Resets the size to wrap content, because showRightIconForAlbumImg may have fixed it to
        // 32dp earlier.
        ViewGroup.LayoutParams para = mActionBarRightIcon.getLayoutParams();
        para.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mActionBarRightIcon.setLayoutParams(para);
        mActionBarRightIcon.setImageResource(R.drawable.now_playing_icon_list);
    }
    
    public void showRightIconForDirectionIcon()
    {
        mActionBarRightIcon.setVisibility(VISIBLE);
        ViewGroup.LayoutParams para = mActionBarRightIcon.getLayoutParams();
        para.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mActionBarRightIcon.setLayoutParams(para);
        mActionBarRightIcon.setImageResource(R.drawable.icon_nowplaying);
    }
    
    public void showRightIconForAlbumImg(String thumbnailURL)
    {
        mActionBarRightIcon.setVisibility(VISIBLE);
        ViewGroup.LayoutParams para = mActionBarRightIcon.getLayoutParams();
        // Album art is forced to a 32dp square whatever the image's own size.
        para.width =  DensityUtil.dip2px(getContext(), 32);
       para.height = DensityUtil.dip2px(getContext(), 32);
        mActionBarRightIcon.setLayoutParams(para);
        if(thumbnailURL != null && !thumbnailURL.equals("file://null")) {
               ImageLoader.getInstance().displayImage(thumbnailURL, mActionBarRightIcon, getDisplayImageOptions());
           } else {
               mActionBarRightIcon.setImageResource(R.drawable.default_album_art);
           }
    }
    
    private DisplayImageOptions getDisplayImageOptions() {
        // A new options object is built on every call. It shows the default art while loading, for
        // an empty URI and on failure, and caches images in memory and on disk.
        return new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.default_album_art)
              .showImageForEmptyUri(R.drawable.default_album_art)
              .showImageOnFail(R.drawable.default_album_art)
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .build();
      }
    
    public TextView getActionBarRightText() {
        return mActionBarRightText;
    }
    
    public void noShowRightText()
    {
        mActionBarRightText.setVisibility(GONE);
    }
    
    public void showRightText(CharSequence text) {
        mActionBarRightText.setVisibility(VISIBLE);
        mActionBarRightText.setText(text);
        mActionBarRightText.setTextColor(getResources().getColor(R.color.white));
    }

    public void showRightText(int resid) {
        mActionBarRightText.setVisibility(VISIBLE);
        mActionBarRightText.setText(resid);
        mActionBarRightText.setTextColor(getResources().getColor(R.color.white));
    }
    
    public void resizeRightText(int type)
    {
        // SIZE_DEFAULT restores the screen-based size, SIZE_NOW_PLAYING uses a fixed 12, and any
        // other value leaves the size unchanged.
        switch(type)
        {
        case SIZE_DEFAULT:
            mActionBarRightText.setTextSize(mTextSize);
            break;
        case SIZE_NOW_PLAYING:
            mActionBarRightText.setTextSize(12.f);
            break;
        }
    }

    public void setPlayerControlBarView(PlayerControlBarView bar)
    {
        this.mPlayerControlBarView = bar;
    }
    
    public void showBottomPlayerControlBar()
    {
        // Until setPlayerControlBarView has been called, this method and noShowBottom do nothing.
        if(mPlayerControlBarView !=null)
        {
            mPlayerControlBarView.setVisibility(VISIBLE);
        }
    }
    
    public void noShowBottom()
    {
        if(mPlayerControlBarView !=null)
        {
            mPlayerControlBarView.setVisibility(GONE);
        }
    }

}
