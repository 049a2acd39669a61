/*
 * Measures microphone loudness on a background thread and reports it to
 * AudioLiveAdapter.onMicVolumUpdate about ten times a second. startGetMicVolumn sets the run flag
 * and then calls getNoiseLevel, which opens an AudioRecord and starts the worker thread.
 * stopGetMicVolumn only clears the flag. The worker sees this after its current read and wait,
 * leaves its loop, and then stops and releases the recorder. The flag and the recorder field are
 * shared between the caller's thread and the worker.
 */
package com.dalmelio.android.sdk.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.dalmelio.android.sdk.adapter.AudioLiveAdapter;

public class AudioVolumnDetecter {
    private final static String TAG = "AudioRecord";
    static final int SAMPLE_RATE_IN_HZ = 8000;     //设置音频采样率
    /**
     * Computed once when the class loads, for 8 kHz mono 16-bit PCM.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    AudioRecord mAudioRecord;

    boolean isGetVoiceRun;
    Object mLock = new Object();

    /**
     * Starts nothing unless the flag is set and no recorder exists, so a second start call while
     * one is running does not open a second recorder.
     */
    public void getNoiseLevel() {

        // 只在已要求测音量且录音对象不存在时启动
        if (isGetVoiceRun && mAudioRecord == null) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
            // On a failed initialization the recorder is released and set to null, so a later
            // start can try again.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "mAudioRecord初始化失败");
                mAudioRecord.release();
                mAudioRecord = null;
            }else{


                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mAudioRecord.startRecording();

                        int r = 0;
                        short[] buffer = new short[BUFFER_SIZE];



                        // Each pass reads one block and takes the mean of the squared samples; for
                        // the samples 100, -100, 100, -100 the sum is 40000 and the mean is 10000,
                        // which gives 10·log10(10000) = 40 dB. Each square is at most 32768² =
                        // 1073741824, which fits in an int before it is added to the long sum.
                        while (isGetVoiceRun) {
                                //r是实际读取的数据长度，一般而言r会小于buffersize
                                r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);  // 参数：写入的数组 ; 写入起始位置 ; 读取的 short 个数
                                long v = 0;
                                // 将 buffer 内容取出，进行平方和运算
                                for (int i = 0; i < r; i++) {
                                    v += buffer[i] * buffer[i];
                                }
                                // 平方和除以读取长度，得到音量大小；读取出错时按静音计。
                                double mean = v / (double) Math.max(r, 1);
                                double volume = 10 * Math.log10(mean);
                                Log.d(TAG, "分贝值:" + volume);

                            //上报音量
                            AudioLiveAdapter.onMicVolumUpdate(volume);
                                // 大概一秒十次
                                synchronized (mLock) {
                                    try {
                                        // Pauses up to 100 ms between reads, which sets the
                                        // reporting rate and also how quickly a stop request takes
                                        // effect.
                                        mLock.wait(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                        }

                        // 录制结束
                        mAudioRecord.stop();
                        // Releasing and clearing the field on the worker thread lets a later
                        // getNoiseLevel call create a new recorder.
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                }).start();
            }
        }
    }

    public void stopGetMicVolumn() {
        isGetVoiceRun = false;
    }

    public void startGetMicVolumn() {
        isGetVoiceRun = true;
        getNoiseLevel();
    }

}
