/*
 * Feeds the main diary list. Each row shows a record's date, its URL-decoded label, the expression
 * image chosen by its look index, and either a network thumbnail or a voice marker. The adapter
 * reads the list it was given directly, so changes to that list appear once the list view is told
 * the data changed.
 */
package com.quatefen.memo.customeradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quatefen.memo.R;
import com.quatefen.memo.constans.Constans;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.utilities.ImageLoaderUtility;

import java.net.URLDecoder;
import java.util.List;

/**
 * 主界面日记列表：日期、标签、表情，以及缩略图或语音标记
 */
public class RecordItemAdapter extends BaseAdapter {
    private List<RecordItemInfo> recordItemInfoList;
    private Context context;

    public RecordItemAdapter(List<RecordItemInfo> recordItemInfoList, Context context) {
        this.recordItemInfoList = recordItemInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return recordItemInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordItemInfoList.get(position);
    }

    //MainActivity按id取列表中的记录，所以id即位置
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView keeps its old contents, so every view below is
        // set on each call, including visibility in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.record_item_layout, parent, false);
        }
        // look must parse to 0 through 5, or the parse or the array lookup throws; the label goes
        // through the one-argument URLDecoder.decode, which uses the platform default charset.
        RecordItemInfo itemInfo = recordItemInfoList.get(position);
        ((TextView) convertView.findViewById(R.id.record_item_tv_date)).setText(itemInfo.getDate());
        ((TextView) convertView.findViewById(R.id.record_item_tv_lable)).setText(URLDecoder.decode(itemInfo.getLable()));
        ((ImageView) convertView.findViewById(R.id.record_item_iv_look))
                .setImageResource(Constans.imageIds[Integer.parseInt(itemInfo.getLook())]);
        NetworkImageView ivPhoto = (NetworkImageView) convertView.findViewById(R.id.record_item_niv_photo);
        View ivVoice = convertView.findViewById(R.id.record_item_iv_voice);
        // The string "null" marks a record without a thumbnail, which is shown as a voice entry; a
        // Java null here would throw.
        if (itemInfo.getSmallphoto().equals("null")) {
            ivPhoto.setVisibility(View.GONE);
            ivVoice.setVisibility(View.VISIBLE);
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            ivVoice.setVisibility(View.GONE);
            ivPhoto.setDefaultImageResId(R.mipmap.net_image_default);
            ivPhoto.setErrorImageResId(R.mipmap.net_image_error);
            // The thumbnail path is appended to the server's base address and loaded through the
            // shared ImageLoader, with the default image shown while loading and the error image
            // on failure.
            ivPhoto.setImageUrl("http://memo-server.example/" + itemInfo.getSmallphoto(),
                    ImageLoaderUtility.getImageLoader());
        }
        return convertView;
    }
}
