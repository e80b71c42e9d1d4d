package com.qz.liang.toumaps.util.http;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片下载器
 * Network images (such as .../uploadFile/userHeadImg/...) are fetched by the image loader itself,
 * with the same server setting as HttpPoster applied to the URL.
 */
public class ServerImageDownloader extends BaseImageDownloader {

    public ServerImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(HttpPoster.resolveUrl(imageUri), extra);
    }
}
