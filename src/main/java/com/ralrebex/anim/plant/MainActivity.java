/*
 * The launcher screen. It starts the camera with a content URI for one fixed cache file. When the
 * camera returns RESULT_OK, it sends that file's path to AnimActivity to be recognised. Its other
 * two buttons open HistoryActivity and FeedBackActivity.
 */
package com.ralrebex.anim.plant;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The launcher: takes a photo to recognise, or opens the history or the feedback form.
 */
public class MainActivity extends BaseActivity {

    private static final int TAKE_PHOTO = 1;
    /**
     * Set once in onCreate. Every capture reuses this file, so each new photo overwrites the last
     * one.
     */
    private File photo; //相机写入的照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photo = new File(getCacheDir(), "photo.jpg");
    }

    //拍照识别
    public void ClickPhotoAction(View sender) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the photo through this content URI. The authority must match a
        // FileProvider the app declares, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.aome.cmcp719.fileprovider", photo));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request code, starts nothing.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, AnimActivity.class);
            // As the tests show, type 1 with a path asks AnimActivity to recognise a new photo,
            // while type 2 with an id reopens a saved record.
            intent.putExtra("type", 1);
            intent.putExtra("path", photo.getAbsolutePath());
            startActivity(intent);
        }
    }

    //历史记录
    public void ClickHistoryAction(View sender) {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    //意见反馈
    public void ClickFeedBackAction(View sender) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }
}
