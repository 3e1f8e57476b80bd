package com.welrovan.theme.store.adapter;

import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovan.theme.R;

/**
 * Holds the three views of label_item so binding does not look them up again, and the scale-in
 * last started on them. A view field is null if the layout lacks its id.
 */
final class LabelHolder extends RecyclerView.ViewHolder
{
    public RelativeLayout container;
    public ImageView icon;
    public TextView label;
    AnimatorSet scaleAnim;

    public LabelHolder(View itemView)
    {
        super(itemView);
        container = (RelativeLayout)itemView.findViewById(R.id.label_container);
        label = (TextView)itemView.findViewById(R.id.label_text);
        icon = (ImageView)itemView.findViewById(R.id.label_icon);
    }
}
