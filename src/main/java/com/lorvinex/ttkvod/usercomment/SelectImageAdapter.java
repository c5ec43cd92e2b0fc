package com.lorvinex.ttkvod.usercomment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

/**
 * 图片选择
 */
public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.ViewHolder> {
    BaseActivity baseActivity;
    List<ImagePath> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    OnActionListener onActionListener;

    /**
     * Keeps the caller's list itself, so the caller's changes show once it notifies the adapter.
     * The listener may be null, and clicks are then ignored.
     */
    public SelectImageAdapter(BaseActivity baseActivity, List<ImagePath> lists, OnActionListener onActionListener) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();
        this.onActionListener = onActionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout parameters on the row's root in the XML are not
        // applied.
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_add_image, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ImagePath impath = lists.get(position);
        // Id -1 is the add slot: only the add button shows, with no image and no delete button.
        if (impath.getId() == -1) {
            viewHolder.addBtnLayout.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);

            viewHolder.deleteBtn.setVisibility(View.GONE);
        } else {
            viewHolder.deleteBtn.setVisibility(View.VISIBLE);
            viewHolder.addBtnLayout.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);

            if (impath.getIsHttp() == 0) {      //判断文件类型（本地文件/网络url）
                imageLoader.displayImage("file://" + impath.getUrl(), viewHolder.imageView, options);
            } else {
                imageLoader.displayImage(impath.getUrl(), viewHolder.imageView, options);
            }
        }

        // The position is stored on the delete view and read back on click, so onDelete gets the
        // position from that view's latest bind.
        viewHolder.deleteBtn.setTag(position);
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onDelete((Integer) v.getTag());
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public interface OnActionListener {
        /**
         * 点击条目
         */
        void onClick(int position);

        /**
         * 删除图片
         */
        void onDelete(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View addBtnLayout;
        View deleteBtn;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            addBtnLayout = itemView.findViewById(R.id.addBtnLayout);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }
    }
}
