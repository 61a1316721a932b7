/*
 * Turns typed text into speech with a background synthesis task, plays the result, and lets the
 * user pick a voice effect from a four-column grid, adjust tempo, pitch and volume, and save,
 * rename or share the clip. onCreate wires the text box, presenter and player, then initView
 * builds the grid from the presenter's items. The synthesize button copies the text into
 * synthesizeStr, which every later synthesize call needs. A finished task stores its path on
 * mSelectedItem and either plays it or re-processes it. The last played path in
 * mProcessedAudioPath gates effect taps, save and share, and canSelect blocks effect switching
 * while a task runs.
 */
package com.mivivel.business.synthesize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectAdActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.widget.button.RoundCornerButton;

import app.core.util.FileUtil;
import com.mivivel.core.UserInfoCallback;
import com.mivivel.feature.effect.EffectAdapter;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.ProfessionalEffectItem;
import app.core.business.synthesize.SynthesizeTask;
import app.core.business.synthesize.presenter.TextToVoicePresenter;
import app.core.user.UserInfoManager;
import app.voice.task.TaskExecutor;
import app.core.resource.ResourceText;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.core.util.VolumeUtil;

import app.dialog.AdRetryState;
import app.dialog.RenameDialog;
import app.dialog.SaveNameDialog;
import app.dialog.ShareAppDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.TutorialDialog;
import app.dialog.VipDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 文字转换语音主界面
 */
public class TextToVoiceActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.EffectsChangeListener {
	
	private String nowPosition = "0";   //当前点击的位置默认点击第一个
	private GridView gvSynthesize;// 合成功能的单个功能列表
	
	private EditText synthesizeEditText;// 录入想要播放的语音的文本
	/**
	 * Written only by textToVoice; synthesize starts nothing while it is null or empty, so no task
	 * can run before the synthesize button has been pressed with text present.
	 */
	private String synthesizeStr;// 正在合成的文本
	
	private TextView inputCountTextView;// 录入查询文本的文字个数
	
	//合成功能特效列表
	private RecyclerView synthesizeView;
	/**
	 * Starts as the presenter's default item and is replaced by a fresh copy on each accepted
	 * effect tap. Because it is a copy, setRecordPath on it leaves the adapter's own items
	 * untouched.
	 */
	private ProfessionalEffectItem mSelectedItem;
	// 播放合成的语音
	private ImageView ivPlaySoundWave;
	/**
	 * Created only just before starting an activity with request code 223 or 2014, the two codes
	 * whose results show it in onActivityResult.
	 */
	private TakeVipSuccessDialog successDialog;
	// 进行合成
	private RoundCornerButton synthesizeBtn;
	// 当前选中特效
	
	private TextView tvSelectedEffectName;
	private ImageView ivSelectedEffectIcon;
	
	// 合成进行中时禁止切换音效
	private boolean canSelect = true;
	// 音效调节控制条
	private VoiceEffectsAdvancedView advancedView;
	
	// 保存
	private RoundCornerButton rcbSave;
	// 分享
	private RoundCornerButton rcbShare;
	private TextToVoicePresenter presenter;
	private EffectAdapter adapter;
	private AudioPlayer mAudioPlayer;
	// 音效播放完成文件路径
	private String mProcessedAudioPath;
	
	/**
	 * Checks run in a fixed order: no audio yet, task still running, VIP lock, no network. Every
	 * rejected path returns false, and true is returned only after a synthesis has been started.
	 */
	private EffectAdapter.EffectItemClickListener effectItemClickListener =
		new EffectAdapter.EffectItemClickListener() {
			@Override
			public boolean onItemClick(RecyclerView parent, View view, int position, EffectItem item) {
				if (isNoneVoice()) {
					ToastUtil.showToast(R.string.text_to_voice_none_input_toast);
					return false;
				}
				if (!canSelect) {
					ToastUtil.dismissToast();
					ToastUtil.showToast(ResourceText.getString(R.string.toast_professional_too_fast));
					return false;
				}
				
				// This runs before the VIP and network checks, so a tap on a locked effect still
				// resets the sliders and stops playback.
				advancedView.resetSeekBars();
				mAudioPlayer.stop();
				
				EventTracker.trackEvent("2005003", "文字换语音点击每个音效按钮");
				// The cast assumes the adapter only holds ProfessionalEffectItem objects.
				// Professional copies keep their stored tempo and pitch, and other effects get
				// neutral 50/50 values.
				ProfessionalEffectItem effectItem = (ProfessionalEffectItem) item;
				if (effectItem.isProfessional()) {
					mSelectedItem =
						new ProfessionalEffectItem(item.getName(), item.getIcon(), item.getDescription(),
							false, false, item.getId(), effectItem.getTempo(), effectItem.getPitch(),
							effectItem.isProfessional());
				} else {
					mSelectedItem =
						new ProfessionalEffectItem(item.getName(), item.getIcon(), item.getDescription(),
							false, false, item.getId(), 50, 50, effectItem.isProfessional());
				}
				// The listener is built with restEffect true, so the ad result always comes back
				// as request code 222, never 223.
				if (item.isVipLocked()) {
					EventTracker.trackEvent("2005004", "文字转语音点击会员音效弹窗");
					AdRetryState d =
						new AdRetryState(TextToVoiceActivity.this, "2005005", "点击解锁会员音效按钮");
					d.setListener(getNeedVipListener(true));
					d.show();
					return false;
				}
				int apnType = NetWork.getAPNType();
				// An APN type of 0 is treated as no network, and nothing is synthesized.
				if (apnType == 0) {
					ToastUtil.showToast(R.string.voice_effects_toast_net_error);
					return false;
				} else {
					synthesize(String.valueOf(effectItem.getId()), effectItem.isProfessional());
					if (!effectItem.isProfessional()) {
						// Non-professional effects show neutral sliders, and professional ones
						// show their own tempo and pitch. Volume is 50 in both cases.
						setSynthesizeSeekBar(50, 50, 50, effectItem.getName(), effectItem.getIcon());
					} else {
						setSynthesizeSeekBar(item.getTempo(), item.getPitch(), 50, item.getName(),
							item.getIcon());
					}
				}
				return true;
			}
			
		};
	
	private void audioPlay(String audioPath) {
		// The computed figure is only logged. The path is then kept as mProcessedAudioPath, and
		// this is what unlocks effect taps, save and share.
		long file_size = FileUtil.getFileSize(audioPath) - 44;
		Log.e("y", "audio duration: " + file_size / 32000);
		
		mAudioPlayer.play(audioPath);
		mProcessedAudioPath = audioPath;
	}
	
	private void onSynthesizeClick(View v) {
		textToVoice();
	}
	
	/**
	 * Puts the grid, sliders, label and icon back to the first, default effect, then synthesizes
	 * with isFirstSynthesize true, so the task uses the presenter's professional source.
	 */
	private void firstSynthesize(String effectID, boolean isProfessional) {
		adapter.setSelectedPosition(0);
		advancedView.setTempoSeekBar(50);
		advancedView.setPitchSeekBar(50);
		tvSelectedEffectName.setText(R.string.voice_effect_title_ordinary_female_voice);
		ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);
		
		synthesize(effectID, isProfessional, true);
	}
	
	private void onBackButtonClick(View view) {
		onBackPressed();
	}
	
	/**
	 * restEffect is true only when called from showToVipDialog. A 2013 result reopens the dialog
	 * with restEffect false. If VipDialog.step is then 3, the next launch uses 2014 and prepares
	 * the success dialog, and onActivityResult shows it.
	 */
	private VipDialog.ActionListener getDailyDialogListener(final boolean restEffect) {
		return new VipDialog.ActionListener() {
			@Override
			public void onAction(Activity activity) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("count", String.valueOf(VipDialog.step));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventTracker.trackEventWithParams("2010007", "我的模块点击免费领取按钮", jsonObject);
				Intent intent = new Intent(activity, DailyFreeAdActivity.class);
				intent.putExtra("des", "个人中心免费领会员");
				intent.putExtra("pos", "3007");
				
				// Both conditions must hold. With restEffect true the success dialog is never
				// prepared, whatever the step.
				if (VipDialog.step == 3 && !restEffect) {
					successDialog = new TakeVipSuccessDialog(TextToVoiceActivity.this);
					startActivityForResult(intent, 2014, new Bundle());
				} else {
					startActivityForResult(intent, 2013, new Bundle());
				}
			}
		};
	}
	
	@NonNull
	private AdRetryState.VipDialogListener getNeedVipListener(final boolean restEffect) {
		return new AdRetryState.VipDialogListener() {
			@Override
			public void onClose() {
				EventTracker.trackEvent("2005011", "领会员弹窗关闭按钮");
			}
			
			@Override
			public void onAdAction(Activity activity) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("count", String.valueOf(AdRetryState.retryCount));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventTracker.trackEventWithParams("2005006", "点击免费领取会员按钮", jsonObject);
				Intent intent = new Intent(activity, SynthesizeEffectAdActivity.class);
				if (AdRetryState.retryCount == 3 && !restEffect) {
					successDialog = new TakeVipSuccessDialog(TextToVoiceActivity.this);
					startActivityForResult(intent, 223, new Bundle());
				} else {
					startActivityForResult(intent, 222, new Bundle());
				}
			}
			
			@Override
			public void onCancel(Activity activity) {
			
			}
		};
	}
	
	private void onDetailRightButtonClick(View view) {
		new TutorialDialog(this).show();
	}
	
	private void initListener() {
		synthesizeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The limit is parsed from a string resource on each edit. Typing past it deletes
				// from one before the cursor to the selection end, which is the character just
				// typed. For example, with a limit of 100 and a 101st character typed at the end,
				// positions 100 to 101 are removed. That delete fires this watcher again, this
				// time within the limit.
				if (s.length() >= 0) {
					final int maxLength =
						Integer.parseInt(ResourceText.getString(R.string.synthesize_max_count));
					if (s.length() > maxLength) {
						s.delete(synthesizeEditText.getSelectionStart() - 1,
							synthesizeEditText.getSelectionEnd());
						ToastUtil.showToast(R.string.synthesize_page_toast_input_too_long);
					}
					
					inputCountTextView.setText(String.format(
						ResourceText.getString(R.string.synthesize_input_count), s.length()));
					
					// Any edit enables the button, even one that empties the field. textToVoice
					// then rejects empty text with a toast.
					synthesizeBtn.setEnabled(true);
				}
			}
		});
		// 点击开始合成
		synthesizeBtn.setOnClickListener(view -> onSynthesizeClick(view));
	}
	
	private void initView() {
		// presenter must already exist, because the grid's items come from it. onCreate creates it
		// before calling this method.
		adapter = new EffectAdapter(this, presenter.getEffectItems(), effectItemClickListener);
		// 合成界面的功能的显示列表
		synthesizeView = findViewById(R.id.rv_synthesize);
		
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		synthesizeView.setLayoutManager(layoutManager);
		synthesizeView.setAdapter(adapter);
		synthesizeView.setNestedScrollingEnabled(false);
		
		// 当前选中特效显示TextView
		tvSelectedEffectName = findViewById(R.id.tv_selected_effect_name);
		tvSelectedEffectName.setText(R.string.voice_effect_title_ordinary_female_voice);
		ivSelectedEffectIcon = findViewById(R.id.iv_selected_effects_icon);
		ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);
		//语音信号控制条
		advancedView = findViewById(R.id.view_synthesize_adjust_attribute);
		// Volume is not a slider on this screen. It is still set by setSynthesizeSeekBar and read
		// by processAudio and onVolumeChange.
		advancedView.setVolumeSeekBarVisibility(false);
		advancedView.setEffectsChangeListener(this);
		
		rcbSave = findViewById(R.id.rcb_save);
		rcbShare = findViewById(R.id.rcb_share);
		
		rcbShare.setOnClickListener(this);
		rcbSave.setOnClickListener(this);
	}
	
	/**
	 * True until audioPlay first runs. Until then, effect taps, save and share only show a toast.
	 */
	private boolean isNoneVoice() {
		return TextUtils.isEmpty(mProcessedAudioPath);
	}
	
	/**
	 * Re-processes the file named by mSelectedItem rather than the last played output. The volume
	 * is a percentage of the maximum: with a maximum of 15 and progress 50, 15 × 50 × 0.01 = 7.5,
	 * which truncates to 7. processVoice takes pitch before tempo, and its output is played
	 * through audioPlay.
	 */
	private void processAudio(int tempo, int pitch, int progress) {
		if (mSelectedItem == null) {
			return;
		}
		String source = FileUtil.resolveEffectFile(mSelectedItem.getFileName());
		AudioProcesser processor = new AudioProcesser(source, mSelectedItem.getName());
		processor.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
			@Override
			public void onCompleted(String path) {
				audioPlay(path);
			}
		});
		int volume = (int) (VolumeUtil.getMaxVolume() * progress * 0.01);
		VolumeUtil.setVolume(volume, AudioManager.FLAG_PLAY_SOUND);
		processor.processVoice(pitch, tempo);
	}
	
	private void renameSaveFavorite(String path) {
		if (presenter == null || mSelectedItem == null) {
			return;
		}
		RenameDialog d = new RenameDialog(this);
		String srcPath = path;
		d.setListener(new RenameDialog.RenameListener() {
			@Override
			public void onRename(String name) {
				// A null destination leaves the dialog open and the file untouched.
				String desPath = presenter.buildFavoritePath(name, mSelectedItem.isProfessional());
				if (desPath == null) {
					return;
				}
				// After a successful rename, the favorite is registered at the new path and the
				// file is moved back to srcPath. If the rename fails, only a toast is shown.
				// Either way the dialog closes.
				boolean successfulRename = FileUtil.renameFile(srcPath, desPath);
				if (successfulRename) {
					AudioFileManager.saveAudioToFavorite(desPath);
					// moved back, so a later share or save still finds the clip
					FileUtil.renameFile(desPath, srcPath);
					d.dismiss();
				} else {
					ToastUtil.showToast(ResourceText.getString(R.string.toast_rename_error));
					d.dismiss();
				}
			}
		});
		d.show();
	}
	
	private void setSynthesizeSeekBar(int tempo, int pitch, int volume, String effectName,
		int effectIcon) {
		// A volume of 0 is treated as "not given" and shown as 50.
		if (volume == 0) {
			advancedView.setVolumeSeekBar(50);
		} else {
			advancedView.setVolumeSeekBar(volume);
		}
		advancedView.setTempoSeekBar(tempo);
		advancedView.setPitchSeekBar(pitch);
		tvSelectedEffectName.setText(effectName);
		ivSelectedEffectIcon.setImageResource(effectIcon);
	}
	
	private void showToVipDialog(){
		VipDialog vipDialog = new VipDialog(TextToVoiceActivity.this, "2010010", "点击放弃按钮次数");
		vipDialog.setListener(getDailyDialogListener(true));
		vipDialog.show();
	}
	
	public static void startActivity(Context context) {
		// A null context is ignored silently.
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, TextToVoiceActivity.class);
		context.startActivity(intent);
	}
	
	private void synthesize(String effectID, boolean isProfessional) {
		synthesize(effectID, isProfessional, false);
	}
	
	private void textToVoice() {
		synthesizeStr = synthesizeEditText.getText().toString();
		
		// An empty text stops here before the VIP check, so no dialog opens and no task starts.
		if (synthesizeStr.isEmpty()) {
			ToastUtil.showToast(R.string.synthesize_page_toast_input_empty);
			return;
		}
		
		boolean vip = UserInfoManager.getInstance().isEffectLocked();
		// Users the server locks out of effects get the daily VIP dialog. The others go straight
		// to the first synthesis, which uses effect "0".
		if (vip) {
			showToVipDialog();
		} else {
			firstSynthesize("0", false);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 222){
			AdRetryState d = new AdRetryState(this, "2005005", "点击解锁会员音效按钮");
			d.setListener(getNeedVipListener(false));
			d.show();
		} else if (requestCode == 223){
			successDialog.show();
		}
		
		if (requestCode == 2013){
			VipDialog vipDialog = new VipDialog(TextToVoiceActivity.this, "2010010", "点击放弃按钮次数");
			vipDialog.setListener(getDailyDialogListener(false));
			vipDialog.show();
		} else if (requestCode == 2014){
			successDialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The header back button and onLeftClick also end here. Dialogs are dismissed, then the
		// player and the presenter's resources are released.
		super.onBackPressed();
		dismiss();
		mAudioPlayer.release();
		presenter.release(adapter);
	}
	
	@Override
	public void onClick(View view) {
		// Save and share both need a played clip. Save goes through the rename-and-favorite flow,
		// and share hands the current path to ShareAppDialog.
		if (isNoneVoice()) {
			ToastUtil.showToast(R.string.text_to_voice_none_input_toast);
			return;
		}
		switch (view.getId()) {
			case R.id.rcb_save:
				EventTracker.trackEvent("2005008", "点击保存音效按钮");
				renameSaveFavorite(mProcessedAudioPath);
				break;
			case R.id.rcb_share:
				EventTracker.trackEvent("2005009", "点击分享按钮");
				// Playback stops before the share dialog opens.
				mAudioPlayer.stop();
				ShareAppDialog shareDialog = new ShareAppDialog(this, mProcessedAudioPath);
				shareDialog.show();
				break;
		}
		
	}
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_to_voice);
		findViewById(R.id.package_detail_left_button).setOnClickListener(view -> onBackButtonClick(view));
		findViewById(R.id.tv_detail_right_button).setOnClickListener(view -> onDetailRightButtonClick(view));
		
		synthesizeEditText = findViewById(R.id.et_edit);
		inputCountTextView = findViewById(R.id.tv_text_count);
		// 初始化文本展示
		inputCountTextView.setText(String.format(
			ResourceText.getString(R.string.synthesize_input_count), 0));
		// 设置开始状态不可点击的
		synthesizeBtn = findViewById(R.id.rcb_synthesize);
		// Stays disabled until the first text change, which enables it in afterTextChanged.
		synthesizeBtn.setEnabled(false);
		initListener();
		
		presenter = new TextToVoicePresenter();
		
		mAudioPlayer = new AudioPlayer();
		mAudioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
			@Override
			public void onCompleted(boolean isComplete) {
			}
			
			@Override
			public void onStart() {
			}
		});
		
		// Set before initView so that processAudio and save have an item even before any effect is
		// tapped.
		mSelectedItem = presenter.getDefaultItem();
		initView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}
	
	@Override
	public void onLeftClick(View view) {
		onBackPressed();
	}
	
	@Override
	public void onPitchChange(int value) {
		// Each slider move builds a new AudioProcesser from the selected item's file, keeping the
		// other slider values. onTempoChange does the same for tempo.
		processAudio(advancedView.getTempoValue(), value, advancedView.getVolumeValue());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After the user info request completes, the grid rebinds so that its items are redrawn.
		NetWork.requestUserInfo(new UserInfoCallback() {
			@Override
			public void onComplete() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		new TutorialDialog(this).show();
	}
	
	@Override
	public void onSaveButtonClick(View view) {
		if (isNoneVoice()) {
			ToastUtil.showToast(R.string.text_to_voice_none_input_toast);
			return;
		}
		// The default name comes from the presenter, based on the selected effect. The dialog
		// saves the current slider values under the entered name.
		String text = presenter.getDefaultSaveName(mSelectedItem.getName());
		SaveNameDialog dialog = new SaveNameDialog(this, text);
		dialog.setListener(new SaveNameDialog.NameInputListener() {
			@Override
			public void onNameInput(String nameString) {
				// Saved as a professional item, so tapping it later restores this tempo and pitch
				// instead of 50/50.
				ProfessionalEffectItem item =
					new ProfessionalEffectItem(nameString, mSelectedItem.getIcon(), "", false, false,
						mSelectedItem.getId(), advancedView.getTempoValue(),
						advancedView.getPitchValue(), true);
				// Names the presenter rejects are not saved, and a toast reports the duplicate.
				if (presenter.isNameAvailable(nameString)) {
					presenter.saveEffect(item, adapter);
				} else {
					ToastUtil.showToast(R.string.voice_effects_toast_has_name);
				}
			}
		});
		
		dialog.show();
	}
	
	@Override
	public void onTempoChange(int tempo) {
		processAudio(tempo, advancedView.getPitchValue(), advancedView.getVolumeValue());
	}
	
	@Override
	public void onVolumeChange(int value) {
		// Changes only the system volume; the audio is not re-processed. With the same scaling as
		// processAudio, a maximum of 15 and a value of 20 give 3.
		int volume = (int) (VolumeUtil.getMaxVolume() * value * 0.01);
		VolumeUtil.setVolume(volume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	private void synthesize(String effectID, boolean isProfessional, boolean isFirstSynthesize) {
		// canSelect is false from here until a callback runs. The source is professional only for
		// the first synthesis and normal for effect taps.
		if (synthesizeStr != null && synthesizeStr.length() > 0) {
			String promptText = ResourceText.getString(R.string.voice_effects_toast_compositing);
			canSelect = false;
			TaskStatus task =
				new SynthesizeTask(isFirstSynthesize ? presenter.getProfessionalSource()
					: presenter.getNormalSource(), effectID, synthesizeStr, false);
			task.setCallback(new TaskCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// The result path is stored on the selected item before use. Non-professional
					// effects play it as is, and professional ones re-process it with the item's
					// stored tempo and pitch at the current volume.
					if (result != null) {
						canSelect = true;
						ToastUtil.dismissToast();
						mSelectedItem.setRecordPath(result);
						if (!isProfessional) {
							audioPlay(result);
						} else {
							processAudio(mSelectedItem.getTempo(), mSelectedItem.getPitch(),
								advancedView.getVolumeValue());
						}
					}
				}
				
				@Override
				public void onFailed(Exception exception) {
					// The failure message is shown, and effect switching is allowed again.
					canSelect = true;
					ToastUtil.dismissToast();
					ToastUtil.showToast(exception.getMessage());
				}
			});
			TaskExecutor.getInstance().execute(task);// 发送合成请求
			// The task is already queued at this point. Without a network, only the progress text
			// changes, to the network error message.
			if (NetWork.getAPNType() == 0) {
				promptText = ResourceText.getString(R.string.voice_effects_toast_net_error);
			}
			ToastUtil.showProgressToast(promptText);
		}
	}
}
