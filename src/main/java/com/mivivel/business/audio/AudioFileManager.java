/*
 * Builds every path the audio features read and write: recordings, effect output, background-music
 * caches, converted mp3s and downloads under the storage root, plus dub, favourite, self-made and
 * speech folders under the app's private data directory. The directory getters create their folder
 * on every call, and the file getters join a file name onto them. Helpers also copy finished audio
 * into the dub or favourite folders and clear the recording, effect and professional caches. The
 * last chosen audio path is held in one static field.
 */
package com.mivivel.business.audio;

import android.text.format.DateFormat;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;

import app.voice.business.effect.NormalEffectItem;
import app.core.storage.StorageUtils;
import app.core.util.FileUtil;
import app.core.util.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 音频文件路径管理类
 * 
 */
public class AudioFileManager {

	 /**
	  * Read once when the class loads; every cache directory below is this value with a subfolder
	  * name appended by plain concatenation.
	  */
	 private static final String DEF_PATH = StorageUtils.getRootPath();

	 //专业版下载路径
	 private static final String DEF_PROFESSIONAL_PATH ="/storage/emulated/0/Android/data/com.mivivel.voice/files/Download/";


	//默认的录音文件扩展名
	private static final String DEF_AUDIO_EXTENSION = ".wav";
	//默认的pcm录音文件扩展名
	private static final String PCM_AUDIO_EXTENSION = ".pcm";
	private static final String MP3_AUDIO_EXTENSION = ".mp3";

	//录音文件目录  录音文件都是默认的.wav文件放在这个目录下
	public static String getRecodeDir() {
		// Calls makeDirs every time before returning the path, so callers get a folder that has
		// been asked to exist.
		String path = DEF_PATH + "recode/";
		StorageUtils.makeDirs(path);
		return path;
	}

	// 录音文件  录音完成以后保存在 getRecodeDir()/xxxxx.wav
	public static String newRecordFileName() {
		// The name has 14 digits, from year down to second, and no extension; two recordings
		// started within the same second get the same name.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		return DateFormat.format("yyyyMMddHHmmss", c).toString();
	}

	//录音文件路径
	public static String getRecodeFilePath(String fileName) {
		// Appends no extension, unlike getRecodeFilePathWithExtension, so it matches files saved
		// under the bare time-based name.
		return getRecodeDir() + fileName;
	}

	//录音文件路径+wav
	public static String getRecodeFilePathWithExtension(String fileName) {
		return getRecodeDir() + fileName + getDefAudioExtension();
	}

	public static String getProcessFile(String recodeFile, NormalEffectItem item) {
		return getProcessFile(recodeFile, item.getType());
	}

	public static String getProcessFile(String recodeFile, String type) {
		// Gives a name rather than a full path: recording "abc" with type "echo" gives
		// "abc_output_echo.wav".
		return recodeFile + "_output_" + type + getDefAudioExtension();
	}

	//特效保存文件目录
	public static String getProcessDir() {
		String path = DEF_PATH + "process/";
		StorageUtils.makeDirs(path);
		return path;
	}

	public static String getProcessedFilePath(String recodeFile, String type) {
		// Same name as getProcessFile but placed in the process folder; getProcessedPcmFilePath
		// builds the same stem without the .wav extension.
		return getProcessDir() + getProcessFile(recodeFile, type);
	}

	//混音文件目录
	public static String getBackgroundDir() {
		String path = DEF_PATH + "background/";
		StorageUtils.makeDirs(path);
		return path;
	}

	// mp3 -> pcm/wav 转码后的文件保存目录
	public static String getConvertMp3Dir() {
		String path = DEF_PATH + "mp3/";
		StorageUtils.makeDirs(path);
		return path;
	}


	public static String getBackgroundPcmCachePath(String audioFileName) {
		// Keyed only by base name, so two background tracks with the same base name share one PCM
		// cache file; AudioMixer checks this path before converting an mp3.
		return getBackgroundDir() + audioFileName + PCM_AUDIO_EXTENSION;
	}


	public static String getWavCachePath(String audioFileName) {
		return getBackgroundDir() + audioFileName + DEF_AUDIO_EXTENSION;
	}

	public static String getBackgroundMixFile(String recodeFile, String backgroundName) {
		// Also only a name with no extension; getBackgroundMixFilePath puts it in the process
		// folder.
		return recodeFile + "_mbg_" + backgroundName;
	}

	//获得处理完成以后的文件路径   process/recodeFile_output_type
	public static String getProcessedPcmFilePath(String recodeFileName, String type) {
		return getProcessDir() + recodeFileName + "_output_" + type;
	}

	//混音保存路径  process/recodeFile_mbg_type
	public static String getBackgroundMixFilePath(String recodeFileName, String type) {
		return getProcessDir() + getBackgroundMixFile(recodeFileName, type);
	}

	// app下载配音保存路径
	public static String getDownloadCache() {
		// Has no trailing slash, unlike the other folders, so the download file getters add "/"
		// themselves.
		String path = DEF_PATH + "download";
		StorageUtils.makeDirs(path);
		return path;
	}

	public static String getDownloadFilePath(int position) {
		// Position 3 gives ".../download/3.mp3", and getDubDownloadFilePath gives
		// ".../download/dub3.mp3" for the same position.
		return getDownloadCache() + "/" + position + MP3_AUDIO_EXTENSION;
	}

	//下载最新配音存储路径
	public static String getDubDownloadFilePath(int position) {
		return getDownloadCache() + "/dub" + position + MP3_AUDIO_EXTENSION;
	}

	//专业段试听路径
	public static String getProfessionalFilePath(int position) {
		// Uses a fixed absolute folder outside DEF_PATH that is never created here, with the PCM
		// extension: position 5 gives "speech-5.pcm".
		return DEF_PROFESSIONAL_PATH+"speech-"+position+getPcmAudioExtension();
	}


	public static String getAcceptOrderFilePath() {
		//保存到了  data/data/<package name>/ 目录下
		String path = MainApplication.getInstance().getFilesDir().getParent() + "/acceptorder";
		StorageUtils.makeDirs(path);
		return path;
	}

	public static String getFavoriteFilePath() {
		// The parent of getFilesDir is the app's own data directory, so these folders are private
		// to the app.
		String path = MainApplication.getInstance().getFilesDir().getParent() + "/favorite";
		StorageUtils.makeDirs(path);
		return path;
	}

	public static String getSelfMadeFilePath() {
		String path = MainApplication.getInstance().getFilesDir().getParent() + "/selfmade";
		StorageUtils.makeDirs(path);
		return path;
	}
    public static String getSpeechFilePath() {
        String path = MainApplication.getInstance().getFilesDir().getParent() + "/speech";
        StorageUtils.makeDirs(path);
        return path;
    }


    /**
     * A null path shows a failure toast and returns ""; a missing file returns "" silently;
     * otherwise it returns whatever copyToDir returns, into the self-made folder when selfMade is
     * true and the accept-order folder otherwise.
     */
    public static String saveAudioToDub(String path, boolean selfMade) {
		if (path == null) {
			ToastUtil.showToast(R.string.voice_effects_save_fail);
			return "";
		}
		File sourceFile = new File(path);
		if (!sourceFile.exists()) {
			return "";
		}
		return FileUtil.copyToDir(sourceFile, selfMade ? getSelfMadeFilePath() : getAcceptOrderFilePath());
	}

	/**
	 * Returns silently for a null or missing file and ignores the copy result, unlike the String
	 * overload, which shows a toast.
	 */
	public static void saveAudioToFavorite(File sourceFile) {
		if (sourceFile == null) {
			return;
		}
		if (!sourceFile.exists()) {
			return;
		}
		FileUtil.copyToDir(sourceFile, getFavoriteFilePath());
	}


	// 将音频保存到收藏
	public static void saveAudioToFavorite(String path) {
		if (path == null) {
			ToastUtil.showToast(R.string.voice_effects_save_fail);
			return;
		}
		File sourceFile = new File(path);
		// success only when a copy was made
		boolean saved = sourceFile.exists() && !FileUtil.copyToDir(sourceFile, getFavoriteFilePath()).isEmpty();
		ToastUtil.showToast(saved ? R.string.voice_effects_save_success : R.string.voice_effects_save_fail);
	}

	public static String getAcceptOrderFilePath(String fileName) {
		return getAcceptOrderFilePath() + "/" + fileName;
	}

	public static String getFavoriteFilePath(String fileName) {
		return getFavoriteFilePath() + "/" + fileName;
	}

	public static String getSelfMadeFilePath(String fileName) {
		return getSelfMadeFilePath() + "/" + fileName;
	}

	public static String getDefAudioExtension() {
		return DEF_AUDIO_EXTENSION;
	}

	public static String getPcmAudioExtension() {
		return PCM_AUDIO_EXTENSION;
	}

	/**
	 * Process-wide shared value, stored and returned as is by the accessors below.
	 */
	private static String currentAudioFilePath;


	public static void clearRecodeFile() {
	    //清除录音缓存
		File folder = new File(getRecodeDir());
		// Clears the recording folder's contents through StorageUtils.clearDir; getRecodeDir
		// recreates the folder first if needed.
		StorageUtils.clearDir(folder);
	}

	public static void clearProcessFile() {
	    //清除处理缓存
		File folder = new File(getProcessDir());
		StorageUtils.clearDir(folder);
	}

	public static void clearProfessionalFile() {
		//清除专业版下载缓存
		File folder = new File(DEF_PROFESSIONAL_PATH);
		StorageUtils.clearDir(folder);
	}



	public static String getCurrentAudioFilePath() {
		return currentAudioFilePath;
	}

	public static void setCurrentAudioFilePath(String currentAudioFilePath) {
		AudioFileManager.currentAudioFilePath = currentAudioFilePath;
	}
}
