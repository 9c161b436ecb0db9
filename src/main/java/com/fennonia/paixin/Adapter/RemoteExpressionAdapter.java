package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.fennonia.paixin.R;

import java.io.File;
import java.util.List;

/**
 * One page of a downloaded sticker pack: each item is the path of a sticker's .png preview (its
 * .gif lies beside it), shown from that file.
 */
public class RemoteExpressionAdapter extends ExpressionAdapter {

    public RemoteExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects, R.layout.row_remote_expression);
    }

    @Override
    protected void showExpression(ImageView imageView, String item) {
        imageView.setImageURI(Uri.fromFile(new File(item)));
    }
}
