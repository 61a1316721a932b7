/*
 * Mixes several audio files into one buffer of 16-bit little-endian samples. mixAudios turns each
 * input into raw bytes: a wav comes from the recording folder when a file with the same base name
 * exists there and is decoded otherwise, an mp3 is read from its PCM cache after a blocking
 * conversion, and any other file goes through AudioDecoder. The byte arrays go to a subclass's
 * mixRawAudioBytes, which averages, weights or interleaves them. The result goes to an optional
 * listener through onMixing and then onMixComplete, or through onMixError; createAudioMixer hands
 * out the weighted variant.
 */
package com.mivivel.business.audio;

import com.jyvoice.elite.R;

import app.core.util.AudioDecoder;
import app.core.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 音频混流算法(进行音频数据混流，生成一个新的文件） 基类
 *   mixAudios 是主要方法
 * 实现了安卓的混音
 *
 */
public abstract class AudioMixer {

    /** 要混音的文件不存在   需要重新下载背景音*/
    public static final int MIX_ERROR_FILE_NOT_EXISTENCE = R.string.voice_effectd_mix_error_file_not_exist;
    
    /**
     * 混音监听
     */
    public interface OnAudioMixListener {

        /**
         * Called once with the whole mixed buffer; an IOException thrown here is reported by
         * mixAudios as onMixError(1).
         */
        public abstract void onMixing(byte[] audio) throws IOException;

        // 混音完成
        public abstract void onMixComplete();
        
        // 混音错误
        public abstract void onMixError(int code);
        
    }

    public static class AudioMixException extends IOException{

        private static final long serialVersionUID = -1344782236320621800L;
        
        public AudioMixException(String s) {
            super(s);
        }
        
    }
    

    /**
     * Optional; mixAudios checks it for null before every callback.
     */
    private OnAudioMixListener mOnAudioMixListener;

    // 默认为AutoAlignAudioMixer类
    public static AudioMixer createAudioMixer() {
        // All three subclasses have private constructors, so code outside AudioMixer can only get
        // an instance here.
        return new AutoAlignAudioMixer();
    }
    /**
     * 平均值
     * 
     */
    public static class AverageAudioMixer extends AudioMixer {

        private AverageAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {
            // 对音频数据进行平均运算，可能产生失真
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0)
                return null;
            // The first track fixes the output length and is overwritten in place with the mix, so
            // the caller's array changes.
            byte realMixAudio[] = bMulRoadAudioes[0];// 复制第一路音频资源
            if (realMixAudio == null) {
                return null;
            }
            int row = bMulRoadAudioes.length;

            if (bMulRoadAudioes.length == 1) {
                return realMixAudio;
            }

            // 将比第一路长的数据截成与第一路一样长
            for (int rw = 0; rw < bMulRoadAudioes.length; ++rw) {
                // Only longer tracks are cut; shorter tracks keep their length and are handled
                // while reading samples.
                if (bMulRoadAudioes[rw].length > realMixAudio.length) {
                    bMulRoadAudioes[rw] = Arrays.copyOfRange(bMulRoadAudioes[rw],
                            0, realMixAudio.length);
                }
            }
            
            // Integer division drops a trailing odd byte from the mix.
            int colo = realMixAudio.length / 2;
            short[][] sMulRoadAudioes = new short[row][colo];
            for (int r = 0; r < row; ++r) {
                for (int c = 0; c < colo; ++c) {
                    // Only the second track is looped when shorter: with 4 bytes, sample c=3 needs
                    // byte 6, and 6 % 4 = 2 rereads its second sample.
                    if (r == 1 && c * 2 >= bMulRoadAudioes[1].length){
                        int index = c * 2 % bMulRoadAudioes[1].length;
                        sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][index] & 0xff) | 
                                ((bMulRoadAudioes[r][index + 1] & 0xff) << 8));
                    } else {
                        // Little-endian read: bytes 0x34 then 0x12 give the sample 0x1234.
                        sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | 
                                ((bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8));
                    }
                }
            }
            short[] sMixAudio = new short[colo];
            int mixVal;
            int sr = 0;
            for (int sc = 0; sc < colo; ++sc) {
                mixVal = 0;
                sr = 0;
                for (; sr < row; ++sr) {
                    mixVal += sMulRoadAudioes[sr][sc];
                }
                // Summing in an int avoids overflow, and dividing by the track count keeps the
                // result in short range: 30000, 30000 and -3000 sum to 57000 and give 19000.
                sMixAudio[sc] = (short) (mixVal / row);
            }
            // 合成混音
            for (sr = 0; sr < colo; ++sr) {
                // Writes back low byte then high byte, the same order as the read.
                realMixAudio[sr * 2] = (byte) (sMixAudio[sr] & 0x00FF);
                realMixAudio[sr * 2 + 1] = (byte) ((sMixAudio[sr] & 0xFF00) >> 8);
            }

            return realMixAudio;
        }
    }

    /**
     * 自动对齐算法
     * 
     */
    public static class AutoAlignAudioMixer extends AudioMixer {

        private AutoAlignAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {

            // 按各路采样幅值加权混合
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0)
                return null;

            // 复制第一路音频资源
            byte[] realMixAudio = bMulRoadAudioes[0];
            int row = bMulRoadAudioes.length;
            
            if (row == 1) {
                return realMixAudio;
            }

            // 将不等长的与第一路不等长的数据处理成一样长
            for (int rw = 0; rw < row; ++rw) {
                // A track that decoded to nothing leaves its slot null; a null result fails the mix.
                if (bMulRoadAudioes[rw] == null) {
                    return null;
                }
                if (bMulRoadAudioes[rw].length != realMixAudio.length) {
                    // copyOfRange pads with zeros past the source's end, so shorter tracks get
                    // trailing silence and longer ones are cut to the first track's length.
                    bMulRoadAudioes[rw] = Arrays.copyOfRange(bMulRoadAudioes[rw],0, realMixAudio.length);
                }
            }

            // 转换数据类型
            int colo = realMixAudio.length / 2;   //  每两个字节合成一个  16位的数据
            
            short[][] sMulRoadAudioes = new short[row][colo];

            for (int r = 0; r < row; ++r) {
                for (int c = 0; c < colo; ++c) {
                    sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | ((bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8));
                }
            }
            short[] sMixAudio = new short[colo];
            int mixVal;
            double sDb;
            int sr = 0;
            double sMulDb;
            double sSumDb;
            for (int sc = 0; sc < colo; ++sc) {
                mixVal = 0;
                sDb = 0;
                sr = 0;
                sSumDb = 0;
                sMulDb = 0;

                for (; sr < row; ++sr) {

                    sDb = sMulRoadAudioes[sr][sc];
                    // Each sample is weighted by its own size: for 1000 and -500 the sum of s*|s|
                    // is 750000 and the sum of |s| is 1500, giving 500, so louder tracks dominate.
                    sSumDb += Math.pow(sDb, 2) * Math.signum(sDb);
                    sMulDb += Math.abs(sMulRoadAudioes[sr][sc]);
                }

                // Every track is silent at this sample, so the output is 0 instead of dividing by
                // zero.
                if (sMulDb == 0) {
                    mixVal = 0;
                } else {
                    // This is an average of the samples weighted by their magnitudes, so it lies
                    // between the smallest and largest sample and fits in a short.
                    mixVal = (int) (sSumDb / sMulDb);
                }

                sMixAudio[sc] = (short) mixVal;
            }
            // 合成混音
            for (sr = 0; sr < colo; ++sr) {
                realMixAudio[sr * 2] = (byte) (sMixAudio[sr] & 0x00FF);
                realMixAudio[sr * 2 + 1] = (byte) ((sMixAudio[sr] & 0xFF00) >> 8);
            }

            return realMixAudio;
        }
    }

    /**
     * 按声道交错合并各路音频
     * 
     */
    public static class ChannelAlignAudioMixer extends AudioMixer {

        private ChannelAlignAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {

            // There is no null or empty check here, so an empty array fails on the first element
            // access.
            int row = bMulRoadAudioes.length;
            if (row == 1) {
                return bMulRoadAudioes[0];
            }
            
            // Each 2-byte sample offset of the first track becomes a frame of row × 2 bytes, one
            // sample per track.
            int rlength = bMulRoadAudioes[0].length * row;
            byte realMixAudio[] = new byte[rlength];

            // r advances two bytes at a time and stops only on equality with the first track's
            // length, so that length has to be even.
            for (int r = 0; r != bMulRoadAudioes[0].length; r = r + 2) {
                for (int c = 0; c != row; ++c) {
                    // With two tracks, r=2 puts track 0 at bytes 4–5 and track 1 at bytes 6–7.
                    int prec0 = r * row + c * 2;
                    if (c == 1) {
                        // The second track is looped modulo its length; every other track is read
                        // at r directly and must be at least as long as the first.
                        int offset = r % bMulRoadAudioes[1].length;
                        realMixAudio[prec0] = bMulRoadAudioes[c][offset];
                        realMixAudio[prec0 + 1] = bMulRoadAudioes[c][offset + 1];
                    } else {
                        realMixAudio[prec0] = bMulRoadAudioes[c][r];
                        realMixAudio[prec0 + 1] = bMulRoadAudioes[c][r+1];
                    }
                }
            }

            return realMixAudio;
        }
    }
    
    public void setOnAudioMixListener(OnAudioMixListener listener) {
        mOnAudioMixListener = listener;
    }

    /**
     * Receives one byte array per input file, in input order, where slots may be null; it returns
     * the mixed bytes or null.
     */
    public abstract byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes);

    /*
     * 混音处理   ，将 audios 合成一个
     * 
     * @param string[]       audios  ： 音频数据列表
     */
    @SuppressWarnings("resource")
    public void mixAudios(String[] audios) {

        FileInputStream[] fins = new FileInputStream[audios.length];
        // A slot stays null when its input decodes to nothing, which AutoAlignAudioMixer treats as
        // a failed mix.
        byte[][] baMixAudio = new byte[fins.length][];
        try {
            for (int nsout = 0; nsout < fins.length; ++nsout) {
                byte[] datas = null;
                //获取文件后缀名
                if (FileUtil.getExtension( audios[nsout]).equals("wav")){
                    //根据文件名查找录音目录下对应的文件
                   String path= AudioFileManager.getRecodeFilePath( FileUtil.getFileBaseName(audios[nsout]));
                   if (FileUtil.exists(path)){
                       datas=FileUtil.readBytes(new File( path));
                   }else {
                       datas = AudioDecoder.decodeWav(audios[nsout]);
                   }

                }else if (FileUtil.getExtension( audios[nsout]).equals("mp3")) {
                    //如果下载了但是没有转成pcm那么要转码后再混音如果有那么直接用
                    String cache = AudioFileManager.getBackgroundPcmCachePath(FileUtil.getFileBaseName(audios[nsout]));
                    //判断下载下来的mp3文件是否存在
                    if (FileUtil.exists(audios[nsout])){
                        // Converts only when no cache exists yet; later mixes of the same base
                        // name reuse the cached PCM.
                        if (!FileUtil.exists(cache)) {
                            // A one-element array lets the anonymous listener set the flag that
                            // the wait loop below reads.
                            final boolean[] over = {false};
                            TransPCMHandler transPCMHandler = new TransPCMHandler(audios[nsout], cache);
                            transPCMHandler.setListener(new TransPCMHandler.OnProgressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(int progress, int max) {

                                }


                                @Override
                                public void onSuccess() {
                                    over[0] = true;
                                }

                                @Override
                                public void onFail() {
                                    // ends the wait; the missing cache then fails the mix
                                    over[0] = true;
                                }
                            });
                            transPCMHandler.start();
                            //等待解码完成后再继续下一步
                            while (!over[0]){
                                // Blocks the calling thread with a one-second poll until onSuccess
                                // or onFail sets the flag; there is no timeout.
                                Thread.sleep(1000);
                            }
                            datas=FileUtil.readBytes( new File( cache)) ;
                        }else {
                            datas=FileUtil.readBytes( new File( cache)) ;
                        }
                    }else {
                        // A missing mp3 stops the whole mix at once with
                        // MIX_ERROR_FILE_NOT_EXISTENCE and never calls onMixComplete.
                        if (mOnAudioMixListener != null){
                            mOnAudioMixListener.onMixError(MIX_ERROR_FILE_NOT_EXISTENCE);
                        }
                        return;
                    }

                }else {
                    // Any extension other than wav or mp3 goes to the general decoder.
                    datas = AudioDecoder.decode(audios[nsout]);
                }
                if (datas != null && datas.length > 0) { // 读取到数据
                    baMixAudio[nsout] = datas;
                }
            }

            byte[] buffer = mixRawAudioBytes(baMixAudio);
            // A null or empty result skips onMixing, but onMixComplete still fires, so completion
            // does not prove data was delivered.
            if (buffer != null && mOnAudioMixListener != null && buffer.length != 0) {
                mOnAudioMixListener.onMixing(buffer);  // 回调
            }

            /*
             * 混音结束
             */
            if (mOnAudioMixListener != null) {
                mOnAudioMixListener.onMixComplete();   // 回调
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (mOnAudioMixListener != null) {
                // Every IOException, from reading a file or from the listener's onMixing, is
                // reported with code 1.
                mOnAudioMixListener.onMixError(1);  // 回调
            }
        }catch (
                InterruptedException e){
            // An interrupt during the conversion wait only prints the trace; no callback is made.
            e.printStackTrace();
        } finally {
            for (FileInputStream d : fins) {
                try {
                    if (d != null) {
                        d.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
