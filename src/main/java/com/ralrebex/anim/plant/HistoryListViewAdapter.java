/*
 * Adapts saved AnimDBModel records to history rows, each with the stored image decoded into a
 * thumbnail, the name, and the score as a percentage. It holds the caller's list by reference,
 * which HistoryActivity fills before notifying.
 */
package com.ralrebex.anim.plant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.anim.model.AnimDBModel;

import java.math.BigDecimal;
import java.util.List;

public class HistoryListViewAdapter extends BaseAdapter {

    private Context context;
    private List<AnimDBModel> list;

    public HistoryListViewAdapter(Context context,List<AnimDBModel> list){
        this.context = context;
        this.list = list;
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each row view is inflated once; recycled rows get their views from the ViewHolder in the
        // tag.
        if(convertView==null){
            convertView = View.inflate(context,R.layout.history_item,null);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.history_item_image);
            holder.name = convertView.findViewById(R.id.history_item_text);
            // The view with id history_item_time holds the score text.
            holder.score = convertView.findViewById(R.id.history_item_time);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        AnimDBModel model = list.get(position);
        holder.name.setText("动物名称:"+model.getName());
        // SaveDB stores the score as text, and BigDecimal parses it: "0.4512" rounds half-up to
        // 0.45 and shows as 准确度:45.0%.
        BigDecimal bd = new BigDecimal(model.getScore());
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double score = bd.movePointRight(2).doubleValue();
        holder.score.setText("准确度:"+score+"%");

        byte[] data = model.getData();
        // The stored image bytes are decoded again on each bind; decodeByteArray gives null for
        // bytes it cannot decode, leaving the icon blank.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        holder.icon.setImageBitmap(bitmap);
        return convertView;
    }
    static class ViewHolder {
        ImageView icon;//图片
        TextView name; //名称
        TextView score; //准确度
    }
}
