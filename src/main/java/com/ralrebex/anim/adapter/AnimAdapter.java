/*
 * Binds a list of AnimModel recognition results to ListView rows, one row per element, each
 * showing a labelled name and the score as a percentage. The list passed in is held by reference,
 * so callers change it and then call notifyDataSetChanged to refresh the rows.
 */
package com.ralrebex.anim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aome.cmcp719.R;
import com.ralrebex.anim.model.AnimModel;

import java.math.BigDecimal;
import java.util.List;

public class AnimAdapter extends BaseAdapter {

    private List<AnimModel> datas;
    private Context context;

    public AnimAdapter(List<AnimModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row view is inflated once and then reused; the ViewHolder kept in its tag spares
        // repeated findViewById calls on recycled rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.anim_listview_item, null);
            ViewHolder holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.anim_item_name);
            holder.score = convertView.findViewById(R.id.anim_item_score);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        AnimModel model = datas.get(position);
        holder.name.setText("动物名称:"+model.getName());
        // The score is rounded half-up to two places, then moved two places right: 0.98765 becomes
        // 0.99, then 99, and is shown as 准确度:99.0%.
        BigDecimal bd = new BigDecimal(model.getScore());
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double score = bd.movePointRight(2).doubleValue();
        holder.score.setText("准确度:"+score+"%");
        return convertView;
    }


    static class ViewHolder {
        TextView name; //名字
        TextView score; //分数


    }
}
