/*
 * Shows a list of label strings in a RecyclerView, inflating label_item into a LabelHolder for
 * each row. Each bind sets the text, tags the icon with its position and attaches the one click
 * listener passed to the constructor, so the tag is what tells rows apart. It then scales the
 * row's container up from zero on both axes. Later positions get longer animations, so rows grow
 * in a staggered cascade.
 */
package com.welrovan.theme.store.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.theme.R;

import java.util.List;

public final class ScaleAnimAdapter extends RecyclerView.Adapter {
    private Context context;
    private ObjectAnimator animatorX;
    private ObjectAnimator animatorY;
    private List<String> mData;
    private View.OnClickListener mClickListener = null;
    public ScaleAnimAdapter(Context context, List<String> mData,View.OnClickListener mClickListener) {
        this.context = context;
        this.mData = mData;
        this.mClickListener = mClickListener;
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((LabelHolder)holder).label.setText(mData.get(position));
        ((LabelHolder)holder).icon.setTag(position);
        ((LabelHolder)holder).icon.setOnClickListener(mClickListener);
        // With three values the keyframes fall at the start, the middle and the end, so the
        // container reaches full size halfway through and then holds there. The animatorX and
        // animatorY fields keep only the latest row's pair.
        animatorX = ObjectAnimator.ofFloat(((LabelHolder)holder).container, "scaleX", 0f, 1f,1f);
        animatorY = ObjectAnimator.ofFloat(((LabelHolder)holder).container, "scaleY", 0f, 1f,1f);

        // A rebound holder's running scale-in is cancelled so only the new one drives its scale.
        if (((LabelHolder)holder).scaleAnim != null) {
            ((LabelHolder)holder).scaleAnim.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        // Example: position 0 runs 400 ms and position 3 runs 700 ms, reaching full size at about
        // 200 and 350 ms.
        set.setDuration(400 + position*100);
        set.start();
        ((LabelHolder)holder).scaleAnim = set;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        return new LabelHolder(LayoutInflater.from(context).inflate(R.layout.label_item,parent,false));
    }
}
