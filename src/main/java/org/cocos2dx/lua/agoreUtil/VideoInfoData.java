package org.cocos2dx.lua.agoreUtil;

/**
 * Where a user's video stands in the overlay, in pixels. AgoreUtil passes the stream's rotation,
 * frame rate and bitrate too; nothing reads them.
 */
public class VideoInfoData {
	public float mPosX;
	public float mPosY;
	public int mWidth;
	public int mHeight;

	public VideoInfoData(int posX, int posY, int width, int height, int rotation, int frameRate, int bitrate) {
		mPosX = posX;
		mPosY = posY;
		mWidth = width;
		mHeight = height;
	}
}
