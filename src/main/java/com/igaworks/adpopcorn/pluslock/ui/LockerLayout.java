/*
 * Builds a lock-screen overlay as a FrameLayout. It holds a bottom panel, which has side buttons
 * in layout modes 0 and 2 and a centre drag-to-unlock control in the other modes, and a LockerView
 * content sheet that slides up from below. Touch listeners on the child views set two static flags
 * on ACTION_DOWN. onTouchEvent reads those flags to either drag the sheet between its closed top
 * margin (contentOffset) and 0, or drag the unlock button left or right, and reports the result
 * through LockerCallback.instance. Outside callers drive the countdown ring (setProgressState),
 * the reward and guide texts (updateRewardText, setRewardState) and the lock type (setLockMode).
 * The search box inside the sheet builds a URL for the engine stored through PlusLockManager, then
 * either saves that URL or opens a browser. The constructor must run initDrawables before
 * buildLayout, because building reads the offsets, drawables, strings and guide animations that
 * initDrawables prepares.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.ImageLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.widget.ProgressDrawable;
import com.igaworks.adpopcorn.pluslock.identity.DebugLog;
import com.igaworks.adpopcorn.pluslock.identity.DeviceUtil;
import com.igaworks.adpopcorn.pluslock.identity.ResourceStrings;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Children are added in a fixed order, so later ones draw on top. lockerView is always added last,
 * which keeps the content sheet above the panel, the progress rings and the unlock button wherever
 * its top margin puts it.
 */
public class LockerLayout extends FrameLayout {
	/**
	 * These three indices are the values searchEngine can take. They match the MenuAdapter row
	 * positions, which become the row view ids that engineClickListener copies into searchEngine.
	 */
	private final int MODE_NAVER = 0;
	private final int MODE_DAUM = 1;
	private final int MODE_GOOGLE = 2;
	/**
	 * Read in initDrawables from the stored key "pluslock_search_web_type" (default 0) and
	 * rewritten by engineClickListener. A stored value other than 0, 1 or 2 leaves search() with
	 * an empty base URL, so only the encoded keyword is parsed as the URI.
	 */
	private int searchEngine = 0;
	private final String naverSearchUrl = "https://m.search.naver.com/search.naver?query=";
	private final String daumSearchUrl = "https://m.search.daum.net/search?q=";
	private final String googleSearchUrl = "https://www.google.co.kr/search?q=";
	
	/**
	 * Set to the most recently constructed layout. A second construction replaces the reference
	 * held here.
	 */
	public static LockerLayout instance;

	private String logTag = "LockerUILayout";
	private LinearLayout bottomPanel;
	private LinearLayout topPanel;
	private FrameLayout unlockContainer;

	private ImageView leftButton;
	private ImageView rightButton;

	private ImageView leftLabelImage;
	private ImageView rightLabelImage;

	private ImageView centerIcon;
	private ImageView leftGuideView;
	private TextView sideLabel;
	private ImageView rightGuideView;
	private ImageView unlockIcon;

	private ImageView arrowImage;
	private LinearLayout engineAnchor;
	private EditText searchInput;
	private ImageView searchButton;

	private LinearLayout leftBonusContainer;
	private LinearLayout rightBonusContainer;
	private LockerView lockerView;

	/**
	 * Non-null while the engine menu is open, and for 500 ms after it is dismissed.
	 * toggleEnginePopup uses null as "closed".
	 */
	private PopupWindow enginePopup;
	
	/**
	 * Each of these gradients is built with equal start and end colours, so it paints a flat fill.
	 * The shape (oval or rounded rectangle) is what makes each one differ.
	 */
	private GradientDrawable shadowGradient;
	private GradientDrawable transparentBg;
	private GradientDrawable rewardBg;
	private GradientDrawable leftProgressBg;
	private GradientDrawable rightBg;
	private GradientDrawable rightLockBg;
	private GradientDrawable roundedBg;
	private GradientDrawable unlockBg;
	private GradientDrawable selectedBg;

	private AnimationDrawable leftGuideAnimation;
	private AnimationDrawable rightGuideAnimation;

	/**
	 * Both rings use the same colour and differ only in stroke width (21 vs 6). setProgressState
	 * swaps the thick one in while a centre-mode countdown runs, and the thin one in otherwise.
	 */
	private ProgressDrawable thickProgressDrawable;
	private ProgressDrawable thinProgressDrawable;
	private ImageView searchEngineButton;

	/* ========== Layout variables ========== */
	private TextView leftTextView;
	private TextView rightTextView;
	private ProgressBar progressBar;
	private TextView progressText;
	private LinearLayout leftProgressContainer;
	private LinearLayout rightProgressContainer;
	private LinearLayout rightLockContainer;
	private ImageView rightLockIcon;

	private TextView guideText;
	private String pointUnit;
	/**
	 * Last bonus amount shown in the guide text. setRewardState keeps the previous value when it
	 * is passed -1.
	 */
	private long bonusPoints;

	private Context context;

	/* ========== State variables ========== */
	private int lockType = 0;
	/**
	 * Vertical drag distance of the current sheet gesture, measured from touchStartY. Negative
	 * means the finger moved up. The animation closures read this field, not a copy, when they
	 * compute each frame.
	 */
	private float dragDeltaY = 0;
	private float touchStartY = 0;
	private float touchY = 0;
	private boolean isLocked = false;
	/**
	 * True while the sheet is open (top margin 0). The drag branches in onTouchEvent pick their
	 * start position and end animation from it.
	 */
	private boolean isContentShown = false;
	/**
	 * Set by the child touch listeners on ACTION_DOWN. onTouchEvent ignores any gesture that set
	 * neither flag, and it handles the content drag when isContentTouched is set and the unlock
	 * drag otherwise. They are static, so every instance shares them.
	 */
	public static boolean isContentTouched;
	public static boolean isUnlockTouched;

	/* ========== Scale & size ========== */
	private double widthScale;
	private double heightScale;
	/**
	 * Starts as the constructor argument and is replaced by the laid-out width in the post() block
	 * of buildLayout, once that width is positive. The unlock-drag thresholds measure from this
	 * value.
	 */
	private int screenWidth;
	/**
	 * Extra bottom margin added to the side-mode widgets so they clear the navigation bar. It
	 * stays 0 on screens whose short side is at most 2 inches by the check in buildLayout.
	 */
	private int navBarHeight = 0;
	private ResourceStrings strings;

	/* ========== State ========== */
	private int stateCenter = 0;
	private int stateLeft = 1;
	private int stateRight = 2;
	private int currentState = 0;
	/**
	 * Last state passed to setProgressState. setRewardState reads it to choose the lock type 16
	 * guide text.
	 */
	private int progressState = 0;
	/**
	 * Set true by progress state 3 and false by states 0 and 5 (state 5 only in side modes).
	 */
	private boolean isCompleted = false;

	
	/* ========== Reward data ========== */
	private ArrayList rewardList;

	
	/* ========== Layout mode ========== */
	private int layoutMode = 3;

	/**
	 * Top margin of lockerView when the sheet is closed, which pushes it down so that only its
	 * upper part shows. It is also the clamp for all touch Y values. With heightScale 1.0 it is
	 * 1150 in side modes and 1155 otherwise.
	 */
	private int contentOffset = 0;
	/**
	 * Non-zero only in centre modes on screens with heightScale below 1. For example, heightScale
	 * 0.9 gives 9 px, which is taken off the panel height and the unlock button's bottom margin.
	 */
	private int statusBarOffset = 0;

	/**
	 * rewardList is passed unchanged to the LockerView built in buildLayout. Constructing also
	 * resets isContentTouched and replaces the static instance.
	 */
	public LockerLayout(Context ctx, int lockType, int screenWidth, double widthScale, double heightScale,
			ArrayList rewardList, int layoutMode) {
		super(ctx);
		instance = this;
		this.context = ctx;
		this.lockType = lockType;
		this.screenWidth = screenWidth;
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		this.rewardList = rewardList;
		this.layoutMode = layoutMode;
		isContentTouched = false;
		// Must come before buildLayout. That method reads contentOffset, the background drawables,
		// strings and the guide AnimationDrawables that are only created here.
		initDrawables();
		buildLayout();
	}

	/**
	 * Layout the unlock button at a horizontal position.
	 * 
	 * @param bleft
	 *            left margin
	 * @param fixedCenter
	 *            true to center horizontally
	 */
	private void layoutUnlockButton(int bleft, boolean fixedCenter) {
		try {
			// The button square is 138 design px. A non-centred position sets leftMargin from the
			// drag X computed in onTouchEvent, and a centred one ignores bleft. Any exception,
			// such as before unlockContainer exists in side modes, is swallowed.
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
					(int) (138 * widthScale), (int) (138 * widthScale));
			// Same bottom margin that buildLayout gave unlockContainer, so a re-centred button
			// returns to its original height.
			params.bottomMargin = ((int) (68 * heightScale)) - statusBarOffset;
			if (fixedCenter) {
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			} else {
				params.gravity = Gravity.BOTTOM;
				params.leftMargin = bleft;
			}
			unlockContainer.setLayoutParams(params);
		} catch (Exception ex) {
		}
	}

	/**
	 * Load an image into the view.
	 * 
	 * @param target
	 *            ImageView
	 * @param imageName
	 *            image path
	 * @param shouldFlip
	 *            true to apply a black multiply color filter
	 */
	private void setImageAsset(ImageView target, String imageName, boolean shouldFlip) {
		try {
			// Loaded at the bitmap's own size (0, 0). A null bitmap leaves the view's current
			// image in place instead of clearing it.
			Bitmap bmp = ImageLoader.loadBitmap(context, imageName, 0, 0, false);
			if (bmp == null) {
				return;
			}
			if (shouldFlip) {
				BitmapDrawable drawable = new BitmapDrawable(bmp);
				// A MULTIPLY filter with opaque black zeroes every colour channel while keeping
				// the bitmap's alpha. The icon therefore shows as a black silhouette, which
				// updateSideIcons uses as the pressed look.
				drawable.setColorFilter((int) Color.parseColor("#000000"), android.graphics.PorterDuff.Mode.MULTIPLY);
				target.setImageDrawable(drawable);
			} else {
				target.setImageDrawable(new BitmapDrawable(bmp));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Update center icons based on lock type and unlock state.
	 */
	private void updateCenterIcons(boolean selected, boolean rotated) {
		// Each branch picks the default or the "_ani_02" centre icon for the lock type, loaded at
		// 98 design px. Lock types 0, 1 and any unmatched type use the web icon, 2 the sign icon,
		// and 6, 7 and 12 the download icon. Type 16 depends on the video content shown below.
		try {
			if (lockType == 0 || lockType == 1) {
				if (selected) {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_web_l_ani_02.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				} else {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_web_l_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				}
			} else if (lockType == 2) {
				if (selected) {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_sign_l_ani_02.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				} else {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_sign_l_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				}
			} else if (lockType == 6
					|| lockType == 7
					|| lockType == 12) {
				if (selected) {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_down_l_ani_02.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				} else {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_down_l_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				}
			} else if (lockType == 16) {
				// For lock type 16 with a live activity, the icon follows content slot 1. A video
				// id not yet in the completed list shows the movie icon. A completed one shows
				// download when its action type is 1 and web otherwise. Without an activity, the
				// movie icon is used.
				if (PlusLockActivity.plusLockActivity != null) {
					ContentItemModel playerContent = PlusLockActivity.plusLockActivity.getContents(1);

					String videoKey = "";
					if (playerContent != null && playerContent.getVideoInfo() != null) {
						videoKey = playerContent.getVideoInfo().getVideoId();
					}

					// When the content or its video info is null, the key stays "", so the
					// completed-list lookup is made with an empty id.
					if (!PlusLockManager.getInstance(context).isExistData(
							context, "pluslock_already_complete_video_list", videoKey)) {
						if (selected) {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
									"igaworks/pluslock/res/ic_mov_l_ani_02.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
						} else {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
									"igaworks/pluslock/res/ic_mov_l_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
						}
					} else if (playerContent != null && playerContent.getVideoInfo() != null
							&& playerContent.getVideoInfo().getActionType() == 1) {
						if (selected) {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(
									context, "igaworks/pluslock/res/ic_down_l_ani_02.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
						} else {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(
									context, "igaworks/pluslock/res/ic_down_l_default.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
						}
					} else {
						if (selected) {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(
									context, "igaworks/pluslock/res/ic_web_l_ani_02.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
						} else {
							centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(
									context, "igaworks/pluslock/res/ic_web_l_default.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
						}
					}
				} else if (selected) {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_mov_l_ani_02.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				} else {
					centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
							"igaworks/pluslock/res/ic_mov_l_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false)));
				}
			} else if (selected) {
				centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/ic_web_l_ani_02.png",
						(int) (98 * widthScale), (int) (98 * heightScale), false)));
			} else {
				centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/ic_web_l_default.png",
						(int) (98 * widthScale), (int) (98 * heightScale), false)));
			}

			// The highlighted icon gets the solid oval selectedBg behind it. Background colour 0
			// removes that highlight again.
			if (selected) {
				centerIcon.setBackgroundDrawable(selectedBg);
			} else {
				centerIcon.setBackgroundColor(0);
			}

			if (rotated) {
				setImageAsset(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_ani_02.png", false);
				unlockIcon.setBackgroundDrawable(selectedBg);
			} else {
				setImageAsset(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_default.png", false);
				unlockIcon.setBackgroundColor(0);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Update side icons: 0=default, 1=left pressed, 2=right pressed, 3=right icon only.
	 */
	private void updateSideIcons(int mode) {
		// Applies only to side modes. mode 1 darkens the left button, mode 2 darkens the right
		// button, mode 3 refreshes only the right side, and any other value resets both. The
		// right-button icon is chosen by lock type. For type 16 the right button always shows the
		// download icon, and rightLockIcon follows content slot 1's action type.
		try {
			if (layoutMode != 0
					&& layoutMode != 2) {
				return;
			}

			if (mode == 1) {
				// Left pressed
				if (lockType == 0 || lockType == 1) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				} else if (lockType == 2) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.SIGN_BUTTON, false);
				} else if (lockType == 6
						|| lockType == 7
						|| lockType == 12) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
				} else if (lockType == 16) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					if (PlusLockActivity.plusLockActivity != null) {
						ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
						if (videoContent != null && videoContent.getVideoInfo() != null
								&& videoContent.getVideoInfo().getActionType() == 1) {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
						} else {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.WEB_BUTTON, false);
						}
					} else {
						setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					}
				} else {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				}
				// The left button is darkened only in this "left pressed" mode. Mode 2 leaves the
				// left image as it was.
				setImageAsset(leftButton, ImageLoader.ImageKeys.LEFT_BUTTON, true);
			} else if (mode == 2) {
				// Right pressed - tinted icon
				if (lockType == 0 || lockType == 1) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, true);
				} else if (lockType == 2) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.SIGN_BUTTON, true);
				} else if (lockType == 6
						|| lockType == 7
						|| lockType == 12) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, true);
				} else if (lockType == 16) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, true);
					if (PlusLockActivity.plusLockActivity != null) {
						ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
						if (videoContent != null && videoContent.getVideoInfo() != null
								&& videoContent.getVideoInfo().getActionType() == 1) {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
						} else {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.WEB_BUTTON, false);
						}
					} else {
						setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					}
				} else {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, true);
				}
			} else if (mode == 3) {
				// Right icon only
				if (lockType == 0 || lockType == 1) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				} else if (lockType == 2) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.SIGN_BUTTON, false);
				} else if (lockType == 6
						|| lockType == 7
						|| lockType == 12) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
				} else if (lockType == 16) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					if (PlusLockActivity.plusLockActivity != null) {
						ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
						if (videoContent != null && videoContent.getVideoInfo() != null
								&& videoContent.getVideoInfo().getActionType() == 1) {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
						} else {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.WEB_BUTTON, false);
						}
					} else {
						setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					}
				} else {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				}
			} else {
				// Default (no selection)
				if (lockType == 0 || lockType == 1) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				} else if (lockType == 2) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.SIGN_BUTTON, false);
				} else if (lockType == 6
						|| lockType == 7
						|| lockType == 12) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
				} else if (lockType == 16) {
					setImageAsset(rightButton, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					if (PlusLockActivity.plusLockActivity != null) {
						ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
						if (videoContent != null && videoContent.getVideoInfo() != null
								&& videoContent.getVideoInfo().getActionType() == 1) {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
						} else {
							setImageAsset(rightLockIcon, ImageLoader.ImageKeys.WEB_BUTTON, false);
						}
					} else {
						setImageAsset(rightLockIcon, ImageLoader.ImageKeys.DOWNLOAD_BUTTON, false);
					}
				} else {
					setImageAsset(rightButton, ImageLoader.ImageKeys.WEB_BUTTON, false);
				}
				// Resetting the left button undoes a darkening left by an earlier mode 1 call.
				setImageAsset(leftButton, ImageLoader.ImageKeys.LEFT_BUTTON, false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Initialize drawables and state.
	 */
	private void initDrawables() {
		try {
			// All drawables, the stored search engine, the strings and the guide animations are
			// built here inside one try. An exception partway through leaves the remaining fields
			// null.
			shadowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0x88ffffff, 0x44ffffff });
			shadowGradient.setShape(GradientDrawable.OVAL);
			shadowGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);

			transparentBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xffffffff, 0xffffffff });
			transparentBg.setShape(GradientDrawable.OVAL);
			transparentBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			rewardBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xffffffff, 0xffffffff });
			rewardBg.setShape(GradientDrawable.OVAL);
			rewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			leftProgressBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xffffffff, 0xffffffff });
			leftProgressBg.setShape(GradientDrawable.OVAL);
			leftProgressBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			rightBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0x4dfd2700, 0x4dfd2700 });
			rightBg.setShape(GradientDrawable.OVAL);
			rightBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			rightLockBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xfffd2700, 0xfffd2700 });
			rightLockBg.setShape(GradientDrawable.OVAL);
			rightLockBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			roundedBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xffffffff, 0xffffffff });
			roundedBg.setShape(GradientDrawable.RECTANGLE);
			roundedBg.setCornerRadius((int) (8 * widthScale));
			roundedBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			unlockBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0x80000000, 0x80000000 });
			unlockBg.setShape(GradientDrawable.OVAL);
			unlockBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			selectedBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xff3bf0bf, 0xff3bf0bf });
			selectedBg.setShape(GradientDrawable.OVAL);
			selectedBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			thickProgressDrawable = new ProgressDrawable();
			thickProgressDrawable.setColors(new int[] { 0xff3bf0bf, 0xff3bf0bf });
			thickProgressDrawable.setStrokeWidth(21.0f);

			thinProgressDrawable = new ProgressDrawable();
			thinProgressDrawable.setColors(new int[] { 0xff3bf0bf, 0xff3bf0bf });
			thinProgressDrawable.setStrokeWidth(6.0f);

			// Restores the engine chosen in an earlier session from the same key that
			// engineClickListener writes.
			searchEngine = (int) PlusLockManager.getInstance(context).loadLong(
					context, "pluslock_search_web_type", 0L);

			strings = ResourceStrings.getInstance(context);
			strings.init();

			// Closed-sheet offset: 1150 design px in side modes and 1155 otherwise. For example,
			// heightScale 0.5 gives 575 or 577.
			if (layoutMode == 0
					|| layoutMode == 2) {
				contentOffset = (int) (heightScale * 1150);
			} else {
				contentOffset = (int) (heightScale * 1155);
			}

			initGuideAnimations();
		} catch (Exception ex) {
		}
	}

	/**
	 * Initialize left/right guide animations.
	 */
	private void initGuideAnimations() {
		// Each guide is five frames shown 150 ms apart, so one loop lasts 750 ms. onTouchEvent
		// starts and stops these while the unlock button is dragged.
		BitmapDrawable leftDefault = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"/igaworks/pluslock/res/img_left_guide_default.png",
						0, 0, false));
		BitmapDrawable leftFrame1 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_left_guide_01.png",
						0, 0, false));
		BitmapDrawable leftFrame2 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_left_guide_02.png",
						0, 0, false));
		BitmapDrawable leftFrame3 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_left_guide_03.png",
						0, 0, false));
		BitmapDrawable leftFrame4= new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_left_guide_04.png",
						0, 0, false));

		leftGuideAnimation = new AnimationDrawable();
		leftGuideAnimation.addFrame(leftDefault, 150);
		leftGuideAnimation.addFrame(leftFrame1, 150);
		leftGuideAnimation.addFrame(leftFrame2, 150);
		leftGuideAnimation.addFrame(leftFrame3, 150);
		leftGuideAnimation.addFrame(leftFrame4, 150);
		// false makes the frames repeat until stop() is called, instead of halting on the last
		// frame.
		leftGuideAnimation.setOneShot(false);

		BitmapDrawable rightDefault = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_right_guide_default.png",
						0, 0, false));
		BitmapDrawable rightFrame1 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_right_guide_01.png",
						0, 0, false));
		BitmapDrawable rightFrame2 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_right_guide_02.png",
						0, 0, false));
		BitmapDrawable rightFrame3 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_right_guide_03.png",
						0, 0, false));
		BitmapDrawable rightFrame4 = new BitmapDrawable(
				ImageLoader.loadBitmap(context,
						"igaworks/pluslock/res/img_right_guide_04.png",
						0, 0, false));

		rightGuideAnimation = new AnimationDrawable();
		rightGuideAnimation.addFrame(rightDefault, 150);
		rightGuideAnimation.addFrame(rightFrame1, 150);
		rightGuideAnimation.addFrame(rightFrame2, 150);
		rightGuideAnimation.addFrame(rightFrame3, 150);
		rightGuideAnimation.addFrame(rightFrame4, 150);
		rightGuideAnimation.setOneShot(false);
	}

	/**
	 * Build the full layout structure.
	 */
	private void buildLayout() {
		
		// statusBarOffset must be known before the panel height and the unlock button's margin are
		// computed below.
		if (layoutMode == 0
				|| layoutMode == 2) {
			statusBarOffset = 0;
		} else {
			if (heightScale < 1.0) {
				statusBarOffset = (int) (heightScale * 10);
			}
		}

		// Side modes use 214 design px. Centre modes use 274 minus statusBarOffset. For example,
		// heightScale 0.9 gives (int) 246.6 = 246, minus 9 = 237.
		int panelHeight;
		if (layoutMode == 0
				|| layoutMode == 2) {
			panelHeight = (int) (heightScale * 214);
		} else {
			panelHeight = (int) (heightScale * 274) - statusBarOffset;
		}

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setGravity(Gravity.BOTTOM);

		LinearLayout panelLayout = new LinearLayout(context);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);

		try {
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			// Integer division of the short side in pixels by densityDpi gives the short side in
			// whole inches. For example, 1080 / 420 = 2, which keeps navBarHeight at 0, while 1440
			// / 320 = 4 takes the navigation bar height from DeviceUtil.
			int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
			float dp = shortSide / metrics.densityDpi;

			if (dp <= 2.0f) {
				navBarHeight = 0;
			} else {
				navBarHeight = DeviceUtil.getNavigationBarHeight(context);
			}
		} catch (Exception ex) {
		}

		panelLayout.setOrientation(LinearLayout.HORIZONTAL);
		Bitmap panelBg = ImageLoader.loadBitmap(context,
				ImageLoader.ImageKeys.PANEL_BACKGROUND, (int) (720 * widthScale), panelHeight, false);
		if (panelBg != null) {
			panelLayout.setBackgroundDrawable(new BitmapDrawable(panelBg));
		}
		rootLayout.addView(panelLayout);

		// Side layout: left button, left label, stretching guide text, right label and right
		// button in one row. The bonus indicators, side label and two progress rings are stacked
		// over it as direct children of this FrameLayout.
		if (layoutMode == 0
				|| layoutMode == 2) {
			panelLayout.setGravity(Gravity.CENTER_VERTICAL);
			panelLayout.setLayoutParams(panelParams);

			leftButton = new ImageView(context);
			LinearLayout.LayoutParams leftBtnParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 90), (int) (widthScale * 90));
			leftBtnParams.leftMargin = (int) (64 * widthScale);
			leftBtnParams.bottomMargin = navBarHeight;
			leftButton.setLayoutParams(leftBtnParams);
			Bitmap leftBtnBmp = ImageLoader.loadBitmap(context,
					ImageLoader.ImageKeys.LEFT_BUTTON, (int) (90 * widthScale), (int) (90 * widthScale), false);
			if (leftBtnBmp != null) {
				leftButton.setImageBitmap(leftBtnBmp);
			}
			// Both side buttons report to LockerCallback on every touch event and return false, so
			// the event continues through normal dispatch.
			leftButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (LockerCallback.instance != null) {
						LockerCallback.instance.onSideButtonTouch(true);
					}
					return false;
				}
			});
			panelLayout.addView(leftButton);

			leftLabelImage = new ImageView(context);
			LinearLayout.LayoutParams leftLabelParams = new LinearLayout.LayoutParams(
					(int) (106 * widthScale), (int) (26 * heightScale));
			leftLabelParams.rightMargin = (int) (9 * widthScale);
			leftLabelParams.bottomMargin = navBarHeight;
			leftLabelImage.setLayoutParams(leftLabelParams);
			Bitmap leftLabelBmp = ImageLoader.loadBitmap(context,
					ImageLoader.ImageKeys.LEFT_LABEL,
					(int) (106 * widthScale), (int) (26 * heightScale), false);
			if (leftLabelBmp != null) {
				leftLabelImage.setImageBitmap(leftLabelBmp);
			}
			panelLayout.addView(leftLabelImage);

			guideText = new TextView(context);
			LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			guideParams.bottomMargin = navBarHeight;
			guideText.setLayoutParams(guideParams);
			guideText.setGravity(Gravity.CENTER);
			guideText.setTextColor(Color.parseColor("#ffffff"));
			Typeface guideTypeface = Typeface.create("sans-serif-light", 0);
			if (guideTypeface == null) {
				guideTypeface = Typeface.SANS_SERIF;
			}
			guideText.setTypeface(guideTypeface);
			guideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * heightScale));
			panelLayout.addView(guideText);

			rightLabelImage = new ImageView(context);
			LinearLayout.LayoutParams rightLabelParams = new LinearLayout.LayoutParams(
					(int) (106 * widthScale), (int) (26 * heightScale));
			rightLabelParams.bottomMargin = navBarHeight;
			rightLabelParams.leftMargin = (int) (9 * widthScale);
			rightLabelImage.setLayoutParams(rightLabelParams);
			Bitmap rightLabelBmp = ImageLoader.loadBitmap(context,
					ImageLoader.ImageKeys.RIGHT_LABEL,
					(int) (106 * widthScale), (int) (26 * heightScale), false);
			if (rightLabelBmp != null) {
				rightLabelImage.setImageBitmap(rightLabelBmp);
			}
			rightLabelImage.setVisibility(View.INVISIBLE);
			panelLayout.addView(rightLabelImage);

			rightButton = new ImageView(context);
			LinearLayout.LayoutParams rightBtnParams = new LinearLayout.LayoutParams(
					(int) (90 * widthScale), (int) (90 * widthScale));
			rightBtnParams.bottomMargin = navBarHeight;
			rightBtnParams.rightMargin = (int) (64 * widthScale);
			rightButton.setLayoutParams(rightBtnParams);
			Bitmap rightBtnBmp = ImageLoader.loadBitmap(context,
					ImageLoader.ImageKeys.DOWNLOAD_BUTTON, (int) (90 * widthScale), (int) (90 * widthScale), false);
			if (rightBtnBmp != null) {
				rightButton.setImageBitmap(rightBtnBmp);
			}
			rightButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (LockerCallback.instance != null) {
						LockerCallback.instance.onSideButtonTouch(false);
					}
					return false;
				}
			});
			panelLayout.addView(rightButton);

			// 90 px squares placed over the side buttons (64 px in from each edge). setRewardState
			// later resizes them around the same centre as the drag grows.
			leftBonusContainer = new LinearLayout(context);
			LayoutParams leftBonusParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 90), (int) (widthScale * 90));
			leftBonusParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			leftBonusParams.leftMargin = (int) (64 * widthScale);
			leftBonusParams.bottomMargin = (int) (60 * heightScale) + navBarHeight;
			leftBonusContainer.setLayoutParams(leftBonusParams);
			leftBonusContainer.setVisibility(View.INVISIBLE);
			addView(leftBonusContainer);

			rightBonusContainer = new LinearLayout(context);
			LayoutParams rightBonusParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 90), (int) (widthScale * 90));
			rightBonusParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			rightBonusParams.rightMargin = (int) (64 * widthScale);
			rightBonusParams.bottomMargin = (int) (60 * heightScale) + navBarHeight;
			rightBonusContainer.setLayoutParams(rightBonusParams);
			rightBonusContainer.setVisibility(View.INVISIBLE);
			addView(rightBonusContainer);

			LinearLayout labelLayout = new LinearLayout(context);
			labelLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			labelLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			labelLayout.setOrientation(LinearLayout.HORIZONTAL);

			sideLabel = new TextView(context);
			LinearLayout.LayoutParams sideLabelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only half of navBarHeight is added here, while the other side-mode widgets add all
			// of it.
			sideLabelParams.bottomMargin = (int) (70 * heightScale) + navBarHeight / 2;
			sideLabelParams.rightMargin = (int) (38 * widthScale);
			sideLabel.setLayoutParams(sideLabelParams);
			sideLabel.setMinHeight((int) (90 * heightScale));
			sideLabel.setMinWidth((int) (134 * widthScale));
			sideLabel.setMaxWidth((int) (250 * widthScale));
			sideLabel.setPadding((int) (15 * widthScale), 0, (int) (15 * widthScale), (int) (24 * heightScale));
			sideLabel.setGravity(Gravity.CENTER);
			sideLabel.setId(4);
			labelLayout.addView(sideLabel);
			addView(labelLayout);
			// rootLayout (the panel) is added after the bonus containers and label layout, so it
			// draws above them. The progress views added next draw above the panel.
			addView(rootLayout);

			// Countdown ring (132 px bar in a 144 px white oval) with progressText overlaid at the
			// same size and margins, so the seconds sit centred in the ring.
			leftProgressContainer = new LinearLayout(context);
			LayoutParams leftProgParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 144), (int) (widthScale * 144));
			leftProgParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			leftProgParams.rightMargin = (int) (54 * widthScale);
			leftProgParams.bottomMargin = (int) (36 * heightScale) + navBarHeight;
			leftProgressContainer.setLayoutParams(leftProgParams);
			leftProgressContainer.setOrientation(LinearLayout.VERTICAL);
			leftProgressContainer.setGravity(Gravity.CENTER);
			leftProgressContainer.setBackgroundDrawable(leftProgressBg);

			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams progBarParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 132), (int) (widthScale * 132));
			progressBar.setLayoutParams(progBarParams);
			ProgressDrawable circularProgress = new ProgressDrawable();
			circularProgress.setColors(new int[] { 0xffd26cc2, 0xfffd2d00 });
			circularProgress.setStrokeWidth(10.0f);
			progressBar.setProgressDrawable(circularProgress);
			progressBar.setMax(100);
			leftProgressContainer.addView(progressBar);
			addView(leftProgressContainer);

			progressText = new TextView(context);
			LayoutParams progTextParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 144), (int) (widthScale * 144));
			progTextParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			progTextParams.rightMargin = (int) (54 * widthScale);
			progTextParams.bottomMargin = (int) (36 * heightScale) + navBarHeight;
			progressText.setLayoutParams(progTextParams);
			progressText.setGravity(Gravity.CENTER);
			progressText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			progressText.setTextColor(Color.parseColor("#000000"));
			addView(progressText);

			// Completion views at the right edge: a larger translucent oval that
			// setProgressState(3) pulses, and a solid oval holding rightLockIcon. Both start GONE.
			rightProgressContainer = new LinearLayout(context);
			LayoutParams rightProgParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 190), (int) (widthScale * 190));
			rightProgParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			rightProgParams.rightMargin = (int) (30 * widthScale);
			rightProgParams.bottomMargin = (int) (12 * heightScale) + navBarHeight;
			rightProgressContainer.setLayoutParams(rightProgParams);
			rightProgressContainer.setOrientation(LinearLayout.VERTICAL);
			rightProgressContainer.setGravity(Gravity.CENTER);
			rightProgressContainer.setBackgroundDrawable(rightBg);

			rightLockContainer = new LinearLayout(context);
			LayoutParams rightLockParams = new android.widget.FrameLayout.LayoutParams(
					(int) (widthScale * 144), (int) (widthScale * 144));
			rightLockParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			rightLockParams.rightMargin = (int) (54 * widthScale);
			rightLockParams.bottomMargin = (int) (36 * heightScale) + navBarHeight;
			rightLockContainer.setLayoutParams(rightLockParams);
			rightLockContainer.setOrientation(LinearLayout.VERTICAL);
			rightLockContainer.setGravity(Gravity.CENTER);
			rightLockContainer.setBackgroundDrawable(rightLockBg);

			rightLockIcon = new ImageView(context);
			LinearLayout.LayoutParams lockIconParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 90), (int) (widthScale * 90));
			rightLockIcon.setLayoutParams(lockIconParams);
			rightLockContainer.addView(rightLockIcon);
			addView(rightProgressContainer);
			addView(rightLockContainer);
			rightProgressContainer.setVisibility(View.GONE);
			rightLockContainer.setVisibility(View.GONE);
		} else {
			panelLayout.setGravity(Gravity.CENTER);
			panelLayout.setLayoutParams(panelParams);

			centerIcon = new ImageView(context);
			LinearLayout.LayoutParams centerIconParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 98), (int) (widthScale * 98));
			centerIconParams.leftMargin = (int) (74 * widthScale);
			centerIcon.setLayoutParams(centerIconParams);
			panelLayout.addView(centerIcon);

			leftGuideView = new ImageView(context);
			LinearLayout.LayoutParams leftGuideParams = new LinearLayout.LayoutParams(
					(int) (78 * widthScale), (int) (43 * heightScale));
			leftGuideParams.leftMargin = (int) (25 * widthScale);
			leftGuideParams.rightMargin = (int) (23 * widthScale);
			leftGuideView.setLayoutParams(leftGuideParams);
			leftGuideView.setBackgroundDrawable(leftGuideAnimation);
			panelLayout.addView(leftGuideView);

			sideLabel = new TextView(context);
			LinearLayout.LayoutParams sideLabelParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 124), (int) (widthScale * 124));
			sideLabel.setLayoutParams(sideLabelParams);
			sideLabel.setId(4);
			panelLayout.addView(sideLabel);

			rightGuideView = new ImageView(context);
			LinearLayout.LayoutParams rightGuideParams = new LinearLayout.LayoutParams(
					(int) (78 * widthScale), (int) (43 * heightScale));
			rightGuideParams.leftMargin = (int) (23 * widthScale);
			rightGuideParams.rightMargin = (int) (25 * widthScale);
			rightGuideView.setLayoutParams(rightGuideParams);
			panelLayout.addView(rightGuideView);
			rightGuideView.setBackgroundDrawable(rightGuideAnimation);

			unlockIcon = new ImageView(context);
			LinearLayout.LayoutParams unlockIconParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 98), (int) (widthScale * 98));
			unlockIconParams.rightMargin = (int) (74 * widthScale);
			unlockIcon.setLayoutParams(unlockIconParams);
			Bitmap unlockBmp = ImageLoader.loadBitmap(context,
					"igaworks/pluslock/res/ic_unlock_r_default.png", (int) (98 * widthScale), (int) (98 * heightScale), false);
			if (unlockBmp != null) {
				unlockIcon.setImageBitmap(unlockBmp);
			}
			panelLayout.addView(unlockIcon);

			addView(rootLayout);

			LinearLayout textLayout = new LinearLayout(context);
			LayoutParams textLayoutParams = new android.widget.FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (heightScale * 90));
			textLayoutParams.gravity = Gravity.BOTTOM;
			textLayout.setLayoutParams(textLayoutParams);
			textLayout.setOrientation(LinearLayout.HORIZONTAL);

			leftTextView = new TextView(context);
			LinearLayout.LayoutParams leftTextParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 246), (int) (heightScale * 90));
			leftTextParams.gravity = Gravity.CENTER;
			leftTextView.setGravity(Gravity.CENTER);
			leftTextView.setLayoutParams(leftTextParams);
			leftTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			leftTextView.setTextColor(Color.parseColor("#ffffff"));
			leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 24));

			TextView spacer = new TextView(context);
			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
					0, (int) (heightScale * 90), 1.0f);
			spacer.setLayoutParams(spacerParams);

			rightTextView = new TextView(context);
			LinearLayout.LayoutParams rightTextParams = new LinearLayout.LayoutParams(
					(int) (widthScale * 246), (int) (heightScale * 90));
			rightTextParams.gravity = Gravity.CENTER;
			rightTextView.setGravity(Gravity.CENTER);
			rightTextView.setLayoutParams(rightTextParams);
			rightTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			rightTextView.setTextColor(Color.parseColor("#ffffff"));
			rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 24));

			textLayout.addView(leftTextView);
			textLayout.addView(spacer);
			textLayout.addView(rightTextView);
			addView(textLayout);

			// The draggable button (138 px) holds a thin progress ring inset 15 px on each side
			// (108 px) and a centred countdown text.
			unlockContainer = new FrameLayout(context);
			LayoutParams unlockParams = new FrameLayout.LayoutParams(
					(int) (138 * widthScale), (int) (138 * widthScale));
			unlockParams.bottomMargin = ((int) (68 * heightScale)) - statusBarOffset;
			unlockParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			unlockContainer.setLayoutParams(unlockParams);
			unlockContainer.setBackgroundDrawable(unlockBg);

			// Marks the gesture as an unlock drag. Returning false lets the event go on to this
			// layout's onTouchEvent, which does the dragging.
			unlockContainer.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						LockerLayout.isContentTouched = false;
						LockerLayout.isUnlockTouched = true;
					} else if (action == MotionEvent.ACTION_UP) {
						LockerLayout.isContentTouched = false;
						LockerLayout.isUnlockTouched = false;
					}
					return false;
				}
			});

			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			FrameLayout.LayoutParams progBarParams = new FrameLayout.LayoutParams(
					(int) (widthScale * 108), (int) (widthScale * 108));
			progBarParams.gravity = Gravity.TOP;
			progBarParams.topMargin = (int) (widthScale * 15);
			progBarParams.leftMargin = (int) (widthScale * 15);
			progressBar.setLayoutParams(progBarParams);
			progressBar.setProgressDrawable(thinProgressDrawable);
			progressBar.setMax(100);

			progressText = new TextView(context);
			FrameLayout.LayoutParams progTextParams = new FrameLayout.LayoutParams(
					(int) (widthScale * 138), (int) (widthScale * 138));
			progressText.setGravity(Gravity.CENTER);
			progressText.setLayoutParams(progTextParams);
			progressText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			progressText.setTextColor(Color.parseColor("#ffffff"));
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 48));

			unlockContainer.addView(progressBar);
			unlockContainer.addView(progressText);
			addView(unlockContainer);
		}

		// The sheet starts closed, with its top pushed down by contentOffset.
		lockerView = new LockerView(context, rewardList, layoutMode);
		FrameLayout.LayoutParams lockerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lockerParams.gravity = Gravity.TOP;
		lockerParams.topMargin = contentOffset;
		lockerView.setLayoutParams(lockerParams);
		addView(lockerView);

		// These views are created inside LockerView and found by fixed numeric ids. Each one must
		// exist there, or the listener setup below throws and construction fails.
		arrowImage = lockerView.findViewById(5);
		engineAnchor = lockerView.findViewById(6);
		searchEngineButton = lockerView.findViewById(7);
		searchInput = lockerView.findViewById(8);
		searchButton = lockerView.findViewById(9);
		topPanel = lockerView.findViewById(20);
		bottomPanel = lockerView.findViewById(21);

		searchEngineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					toggleEnginePopup();
				} catch (Exception ex) {
				}
			}
		});

		// Marks the gesture as a content drag and notifies the sheet on every event. Returning
		// false lets onTouchEvent move the sheet.
		lockerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					LockerLayout.isContentTouched = true;
					LockerLayout.isUnlockTouched = false;
				} else if (action == MotionEvent.ACTION_UP) {
					LockerLayout.isContentTouched = false;
					LockerLayout.isUnlockTouched = false;
				}
				if (lockerView != null) {
					lockerView.onTouched();
				}
				return false;
			}
		});

		// Refreshes the side or centre icons for the constructor's lock type now that the views
		// exist.
		setLockMode(lockType);

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty search box shows a toast and does not search. The editor GO action
				// applies the same check.
				if (searchInput == null || searchInput.getText().length() <= 0) {
					Toast.makeText(context, strings.emptyKeywordMessage, 1).show();
					return;
				}
				search();
			}
		});

		searchInput.setOnEditorActionListener(editorActionListener);

		if (layoutMode == 0
				|| layoutMode == 2) {
			updateSideIcons(0);
		} else if (layoutMode == 1
				|| layoutMode == 3) {
			updateCenterIcons(false, false);
		}

		// getWidth() is 0 until the first layout pass, so the real width is read in a posted
		// runnable. A non-positive width keeps the constructor's value.
		post(new Runnable() {
			@Override
			public void run() {
				try {
					int w = getWidth();
					DebugLog.log(context, logTag, "lockerUILayoutWidth : " + w, 2);
					if (w > 0) {
						screenWidth = w;
					}
				} catch (Exception ex) {
				}
			}
		});

		lockerView.setFocusable(true);
		lockerView.setFocusableInTouchMode(true);
	}

	/**
	 * Perform a web search.
	 */
	private void search() {
		String keyword = "";
		String query = "";
		String baseUrl = "";
		// The constructor's Context must be an Activity. This cast is outside the try, so any
		// other Context throws to the caller.
		Activity lockerActivity = (Activity) context;
		try {
			keyword = searchInput.getText().toString();
			// The keyword is URL-encoded as UTF-8 and appended to the engine's base URL. For
			// example, "a b" becomes "a+b".
			query = URLEncoder.encode(keyword, "UTF-8");
			baseUrl = "";
			if (searchEngine == MODE_NAVER) {
				baseUrl = naverSearchUrl;
			} else if (searchEngine == MODE_DAUM) {
				baseUrl = daumSearchUrl;
			} else if (searchEngine == MODE_GOOGLE) {
				baseUrl = googleSearchUrl;
			}

			if (PlusLockActivity.plusLockActivity != null) {
				PlusLockActivity.plusLockActivity.requestKeywordCollect(keyword);
			}

			// While the keyguard is up, no browser is started. The URL is stored under
			// "pluslock_search_url" and the activity finishes.
			if (isKeyguardLocked()) {
				PlusLockManager.getInstance(context).saveString(
						context, "pluslock_search_url", baseUrl + query);
				lockerActivity.finish();
			} else {
				// getLaunchIntentForPackage returns null when the package is not installed. The
				// calls below then throw, which leads to the catch block's fallbacks.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(
						"com.android.browser");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(baseUrl + query));
				context.startActivity(intent);
				lockerActivity.finish();
			}
		} catch (Exception e) {
			// Fallback chain: first the second browser package's launch intent, then a plain
			// ACTION_VIEW intent for the URL. The activity is finished once a fallback has run,
			// even if the last one fails.
			e.printStackTrace();
			try {
				Intent chromeIntent = context.getPackageManager().
						getLaunchIntentForPackage("com.android.chrome");
				chromeIntent.setAction(Intent.ACTION_VIEW);
				chromeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chromeIntent.setData(Uri.parse(baseUrl + query));
				lockerActivity.startActivity(chromeIntent);
				lockerActivity.finish();
			} catch (Exception ex2) {
				ex2.printStackTrace();
				try {
					Uri uri = Uri.parse(baseUrl + query);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
				} catch (Exception ex3) {
				}
				lockerActivity.finish();
			}
		}
	}

	/**
	 * Check whether the keyguard is currently locked.
	 * 
	 * @return true if locked
	 */
	private boolean isKeyguardLocked() {
		// inKeyguardRestrictedInputMode reports whether the keyguard is showing or input is
		// restricted. search() treats that as locked.
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * Toggle the search engine selection popup.
	 */
	private void toggleEnginePopup() {
		try {
			// An open popup (or one dismissed under 500 ms ago) is dismissed and cleared rather
			// than reopened. An outside tap on the engine button first dismisses the popup, then
			// this click finds the field still set and does not open it again.
			if (enginePopup != null) {
				enginePopup.dismiss();
				enginePopup = null;
				return;
			}

			enginePopup = new PopupWindow(context);
			enginePopup.setAnimationStyle(-1);

			int popupWidth = (int) (widthScale * 213);
			ListView list = new ListView(context);
			list.setAdapter(new MenuAdapter(context, popupWidth, engineClickListener));
			list.setDivider(new ColorDrawable(Color.parseColor("#e9e9e9")));
			list.setDividerHeight(0);
			enginePopup.setWidth(popupWidth);
			// Height is exactly three MenuAdapter rows of (int) (70 * heightScale) px, so every
			// engine fits without scrolling.
			enginePopup.setHeight((int) (heightScale * 70) * 3);
			// An empty BitmapDrawable background is set so the popup can detect touches outside
			// itself and close.
			enginePopup.setBackgroundDrawable(new BitmapDrawable());
			enginePopup.setOutsideTouchable(true);
			enginePopup.setTouchable(true);
			enginePopup.setContentView(list);
			enginePopup.showAsDropDown(engineAnchor, 0, 0);
			// Clears the field only after 500 ms, which gives the timing that the toggle check
			// above relies on.
			enginePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (enginePopup != null) {
						enginePopup.dismiss();
					}
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							enginePopup = null;
						}
					}, 500L);
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Dismiss the engine popup if showing.
	 */
	private void dismissEnginePopup() {
		// Used after an engine is picked. The dismiss listener then clears the field.
		if (enginePopup != null && enginePopup.isShowing()) {
			enginePopup.dismiss();
		}
	}

	/**
	 * Forward a close request to the content view.
	 */
	public void closeContent() {
		if (lockerView != null) {
			lockerView.close();
		}
	}

	/**
	 * Set the lock type and refresh the icons.
	 */
	public void setLockMode(int mode) {
		// Stores the type used by every icon, label and guide branch, then refreshes the icons for
		// the current layout mode.
		lockType = mode;
		if (layoutMode == 0
				|| layoutMode == 2) {
			updateSideIcons(0);
		} else if (layoutMode == 1
				|| layoutMode == 3) {
			updateCenterIcons(false, false);
		}
	}

	/**
	 * Set the progress state: 0=init, 1=countdown, 3=completed, 4=hide,
	 * 5=ready.
	 */
	public void setProgressState(int state, int maxDuration, int currentDuration) {
		// progressState is stored before the switch so that setRewardState, called from case 3,
		// already sees 3. Other state values only store progressState.
		try {
			progressState = state;
			switch (state) {
			case 0:
				if (layoutMode == 0
						|| layoutMode == 2) {
					leftProgressContainer.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					sideLabel.setVisibility(View.INVISIBLE);
					rightProgressContainer.setVisibility(View.INVISIBLE);
					rightLockContainer.setVisibility(View.INVISIBLE);
					rightProgressContainer.clearAnimation();
					progressBar.setMax(100);
					progressBar.setProgress(0);
				} else {
					progressBar.setProgressDrawable(thickProgressDrawable);
					progressBar.setMax(100);
					progressBar.setProgress(0);
				}
				isCompleted = false;
				break;

			case 1:
				// Whole seconds left, truncated. For example, max 15000 and current 4200 give
				// 10800 / 1000 = 10, shown as "10s'" in side modes and "10" in centre modes. The
				// bar's max and progress take the raw durations.
				int remaining = (int) ((maxDuration - currentDuration) / 1000);
				if (layoutMode == 0
						|| layoutMode == 2) {
					// When 0 seconds remain, the visibility changes are skipped and only the text
					// and bar are updated.
					if (remaining != 0) {
						leftProgressContainer.setVisibility(View.VISIBLE);
						progressText.setVisibility(View.VISIBLE);
						rightProgressContainer.setVisibility(View.INVISIBLE);
						rightLockContainer.setVisibility(View.INVISIBLE);
						rightProgressContainer.clearAnimation();
						sideLabel.setVisibility(View.INVISIBLE);
					}
					if (maxDuration != 0) {
						progressText.setText(remaining + "s\'");
						progressBar.setMax(maxDuration);
						progressBar.setProgress(currentDuration);
					}
				} else {
					// A zero maxDuration would give no countdown, so only the thin ring is swapped
					// in and the text and bar are left alone.
					if (maxDuration != 0) {
						progressBar.setProgressDrawable(thickProgressDrawable);
						progressText.setText(remaining + "");
						progressBar.setMax(maxDuration);
						progressBar.setProgress(currentDuration);
					}
					else
					{
						progressBar.setProgressDrawable(thinProgressDrawable);
					}
				}
				break;

			// Completion: in side modes the countdown ring is hidden and the right-side completion
			// views appear, with the outer oval fading 1.0 to 0.3 every second, back and forth
			// without end. In centre modes the thin ring is shown full and the unlock button made
			// visible.
			case 3:
				if (layoutMode == 0
						|| layoutMode == 2) {
					leftProgressContainer.setVisibility(View.INVISIBLE);
					progressText.setVisibility(View.INVISIBLE);
					rightProgressContainer.setVisibility(View.VISIBLE);
					rightLockContainer.setVisibility(View.VISIBLE);
					rightProgressContainer.clearAnimation();
					Animation fadeAnim = new AlphaAnimation(1.0f, 0.3f);
					fadeAnim.setDuration(1000L);
					fadeAnim.setInterpolator(new LinearInterpolator());
					fadeAnim.setRepeatCount(Animation.INFINITE);
					fadeAnim.setRepeatMode(Animation.REVERSE);
					rightProgressContainer.startAnimation(fadeAnim);
					// Passing bonus 0 clears bonusPoints, while the empty unit keeps the old
					// pointUnit. The guide text switches to the right-side message.
					setRewardState(false, false, false, 0.0f, 0L, "");
				} else {
					progressBar.setProgressDrawable(thinProgressDrawable);
					progressText.setText("");
					progressBar.setMax(100);
					progressBar.setProgress(100);
					updateCenterIcons(false, false);
					unlockContainer.setVisibility(View.VISIBLE);
				}
				// Set after setRewardState has run, which is why that method also checks
				// progressState == 3.
				isCompleted = true;
				break;

			// Hides every progress view in side modes. In centre modes the ring is shown full and
			// thin with no text.
			case 4:
				if (layoutMode == 0
						|| layoutMode == 2) {
					leftProgressContainer.setVisibility(View.INVISIBLE);
					progressText.setVisibility(View.INVISIBLE);
					rightProgressContainer.setVisibility(View.INVISIBLE);
					rightLockContainer.setVisibility(View.INVISIBLE);
					rightProgressContainer.clearAnimation();
					progressText.setText("");
				} else {
					progressBar.setProgressDrawable(thinProgressDrawable);
					progressText.setText("");
					progressBar.setMax(100);
					progressBar.setProgress(100);
				}
				break;

			// Resets side modes to an empty ring showing "0s'", like state 0 but with text. Centre
			// modes look the same as state 4.
			case 5:
				if (layoutMode == 0
						|| layoutMode == 2) {
					leftProgressContainer.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					sideLabel.setVisibility(View.INVISIBLE);
					rightProgressContainer.setVisibility(View.INVISIBLE);
					rightLockContainer.setVisibility(View.INVISIBLE);
					rightProgressContainer.clearAnimation();
					progressBar.setMax(100);
					progressBar.setProgress(0);
					isCompleted = false;
					progressText.setText("0s\'");
				} else {
					progressBar.setProgressDrawable(thinProgressDrawable);
					progressText.setText("");
					progressBar.setMax(100);
					progressBar.setProgress(100);
				}
				break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Update reward text displays.
	 */
	public void updateRewardText(long rightPoints, String rightUnit, long leftPoints, String leftUnit,
			boolean isQuiz) {
		try {
			// Quiz mode only sets the left text, to download or web by content slot 1's action
			// type, and leaves the right text unchanged.
			if (isQuiz) {
				ContentItemModel quizContent = PlusLockActivity.plusLockActivity.getContents(1);
				if (quizContent != null && quizContent.getVideoInfo() != null
						&& quizContent.getVideoInfo().getActionType() == 1) {
					leftTextView.setText(strings.downloadLabel);
				} else {
					leftTextView.setText(strings.webLabel);
				}
			} else {
				if (leftPoints > 0) {
					String lt = leftUnit;
					// Units longer than two characters move to a new line. For example, 50 with
					// "P" gives "+50P", and 50 with "points" gives "+50\npoints". A null unit is
					// appended as "null".
					if (leftUnit != null && leftUnit.length() > 2) {
						lt = "\n" + leftUnit;
					}
					// For lock type 16, points are shown only while the current video id is absent
					// from the completed list. Afterwards the label becomes download or web, like
					// the centre icon.
					if (lockType == 16) {
						if (PlusLockActivity.plusLockActivity != null) {
							ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
							String videoKey = "";
							if (videoContent != null && videoContent.getVideoInfo() != null) {
								videoKey = videoContent.getVideoInfo().getVideoId();
							}
							if (!PlusLockManager.getInstance(context)
									.isExistData(context, "pluslock_already_complete_video_list", videoKey)) {
								leftTextView.setText("+" + leftPoints + lt);
							} else {
								if (videoContent != null && videoContent.getVideoInfo() != null
										&& videoContent.getVideoInfo().getActionType() == 1) {
									leftTextView.setText(strings.downloadLabel);
								} else {
									leftTextView.setText(strings.webLabel);
								}
							}
						} else {
							leftTextView.setText("+" + leftPoints + lt);
						}
					} else {
						leftTextView.setText("+" + leftPoints + lt);
					}
				} else {
					// With no left points, the label names the action by lock type, using the same
					// grouping as updateCenterIcons.
					if (lockType == 0 || lockType == 1) {
						leftTextView.setText(strings.webLabel);
					} else if (lockType == 2) {
						leftTextView.setText(strings.signLabel);
					} else if (lockType == 6
							|| lockType == 7
							|| lockType == 12) {
						leftTextView.setText(strings.downloadLabel);
					} else if (lockType == 16) {
						if (PlusLockActivity.plusLockActivity != null) {
							ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
							String videoKey = "";
							if (videoContent != null && videoContent.getVideoInfo() != null) {
								videoKey = videoContent.getVideoInfo().getVideoId();
							}
							if (!PlusLockManager.getInstance(context)
									.isExistData(context, "pluslock_already_complete_video_list", videoKey)) {
								leftTextView.setText(strings.movieLabel);
							} else {
								if (videoContent != null && videoContent.getVideoInfo() != null
										&& videoContent.getVideoInfo().getActionType() == 1) {
									leftTextView.setText(strings.downloadLabel);
								} else {
									leftTextView.setText(strings.webLabel);
								}
							}
						} else {
							leftTextView.setText(strings.movieLabel);
						}
					} else {
						leftTextView.setText(strings.webLabel);
					}
				}

				// The right text shows the points with the unit attached directly, with no line
				// break rule, or the unlock label when the points are 0 or fewer.
				if (rightPoints > 0) {
					rightTextView.setText("+" + rightPoints + rightUnit);
				} else {
					rightTextView.setText(strings.unlockLabel);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Move the shown content panel back to its closed position, animated or immediately.
	 */
	public void setContentOpen(boolean isOpen) {
		try {
			// Acts only when the sheet is open. Both branches move it to the closed offset, either
			// animated over 250 ms or at once.
			if (!isContentShown) {
				return;
			}
			if (isOpen) {
				Animation slideUp = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.TOP;
						// The top margin grows from 0 to contentOffset as the animation runs. The
						// top panel turns clear and onContentClosed fires on frames past 90% of
						// the run.
						params.topMargin = (int) (contentOffset * interpolatedTime);
						lockerView.setLayoutParams(params);
						isContentShown = false;
						if ((double) interpolatedTime > 0.9) {
							topPanel.setBackgroundColor(Color.parseColor("#00000000"));
							if (LockerCallback.instance != null) {
								LockerCallback.instance.onContentClosed();
							}
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				lockerView.clearAnimation();
				slideUp.setDuration(250L);
				lockerView.startAnimation(slideUp);
			} else {
				// The immediate close also clears the bottom panel's tint. The animated branch
				// above leaves the bottom panel unchanged.
				FrameLayout.LayoutParams hideParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				hideParams.gravity = Gravity.TOP;
				hideParams.topMargin = contentOffset;
				lockerView.setLayoutParams(hideParams);
				isContentShown = false;
				topPanel.setBackgroundColor(Color.parseColor("#00000000"));
				bottomPanel.setBackgroundColor(Color.parseColor("#00000000"));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Store the bonus point info and update the side guide: whether the left
	 * or right side is selected, the indicator size and the guide text.
	 */
	public void setRewardState(boolean isLeft, boolean isSelected, boolean isAnimating, float elapsedTime,
			long bonusPoint, String pointUnitStr) {
		try {
			// -1 means "keep the stored bonus" and an empty or null unit means "keep the stored
			// unit", so callers can update the selection state alone.
			if (bonusPoint != -1) {
				bonusPoints = bonusPoint;
			}
			if (pointUnitStr != null && pointUnitStr.length() > 0) {
				pointUnit = pointUnitStr;
			}

			// Values are stored in every mode, but the side indicators exist only in modes 0 and
			// 2.
			if (layoutMode != 0
					&& layoutMode != 2) {
				return;
			}

			if (isLeft) {
				if (isSelected) {
					// The indicator grows with |elapsedTime| and is capped at the button size (90
					// px). Its margins subtract size / 2 so its centre stays at 109 px across and
					// 105 px plus navBarHeight up from the corner, which is the centre of the 90
					// px button at margin 64. For example, 40 gives a 40 px oval at margins 89 and
					// 85.
					int size = (int) Math.abs(elapsedTime);
					if (size > (int) (widthScale * 90)) {
						size = (int) (widthScale * 90);
					}
					FrameLayout.LayoutParams leftBonusParams = new FrameLayout.LayoutParams(size, size);
					leftBonusParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					leftBonusParams.leftMargin = (int) (widthScale * 109) - size / 2;
					leftBonusParams.bottomMargin = (int) (heightScale * 105)
							+ navBarHeight - size / 2;
					leftBonusContainer.setLayoutParams(leftBonusParams);
					leftBonusContainer.setVisibility(View.VISIBLE);
					rightBonusContainer.setVisibility(View.INVISIBLE);
					leftBonusContainer.setBackgroundDrawable(rewardBg);
					if (isAnimating) {
						updateSideIcons(1);
					} else {
						updateSideIcons(0);
					}
				} else {
					leftBonusContainer.setVisibility(View.INVISIBLE);
					rightBonusContainer.setVisibility(View.INVISIBLE);
					updateSideIcons(0);
				}
				leftLabelImage.setVisibility(View.VISIBLE);
				rightLabelImage.setVisibility(View.INVISIBLE);
				// With a positive bonus the guide reads "+bonus unit" over the unlock guide. For
				// example, 30 and "P" give "+30 P" followed by a line break and the guide.
				if (bonusPoints > 0) {
					guideText.setText("+" + bonusPoints + " " + pointUnit + "\n" + strings.unlockGuide);
				} else {
					guideText.setText(strings.unlockGuide);
				}
			} else {
				if (isSelected) {
					int size = (int) Math.abs(elapsedTime);
					if (size > (int) (widthScale * 90)) {
						size = (int) (widthScale * 90);
					}
					FrameLayout.LayoutParams rightBonusParams = new FrameLayout.LayoutParams(size, size);
					rightBonusParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					rightBonusParams.rightMargin = (int) (widthScale * 109) - size / 2;
					rightBonusParams.bottomMargin = (int) (heightScale * 105)
							+ navBarHeight - size / 2;
					rightBonusContainer.setLayoutParams(rightBonusParams);
					leftBonusContainer.setVisibility(View.INVISIBLE);
					rightBonusContainer.setVisibility(View.VISIBLE);
					rightBonusContainer.setBackgroundDrawable(rewardBg);
					if (isAnimating) {
						updateSideIcons(2);
					} else {
						updateSideIcons(0);
					}
				} else {
					leftBonusContainer.setVisibility(View.INVISIBLE);
					rightBonusContainer.setVisibility(View.INVISIBLE);
					updateSideIcons(0);
				}
				leftLabelImage.setVisibility(View.INVISIBLE);
				rightLabelImage.setVisibility(View.VISIBLE);
				// The right-side guide is chosen by lock type. Types 6 and 7 get the download
				// guide, while 12 and any unmatched type get the sign guide.
				if (lockType == 0 || lockType == 1) {
					guideText.setText(strings.webGuide);
				} else if (lockType == 2) {
					guideText.setText(strings.signGuide);
				} else if (lockType == 6
						|| lockType == 7) {
					guideText.setText(strings.downloadGuide);
				} else if (lockType == 16) {
					// A lock type 16 video shows the movie guide until progress has completed,
					// then download or web by content slot 1's action type.
					if (isCompleted || progressState == 3) {
						if (PlusLockActivity.plusLockActivity != null) {
							ContentItemModel videoContent = PlusLockActivity.plusLockActivity.getContents(1);
							if (videoContent != null && videoContent.getVideoInfo() != null
									&& videoContent.getVideoInfo().getActionType() == 1) {
								guideText.setText(strings.downloadGuide);
							} else {
								guideText.setText(strings.webGuide);
							}
						} else {
							guideText.setText(strings.webGuide);
						}
					} else {
						guideText.setText(strings.movieGuide);
					}
				} else if (lockType == 12) {
					guideText.setText(strings.signGuide);
				} else {
					guideText.setText(strings.signGuide);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Release the touch lock on the content.
	 */
	public void releaseTouch() {
		// Clears this layout's content-drag flag and then asks the sheet to release its own touch
		// state.
		isContentTouched = false;
		if (lockerView != null) {
			lockerView.releaseTouch();
		}
	}

	/**
	 * Show the center unlock button.
	 */
	public void showUnlockButton() {
		// Centre modes only: resets the icons, moves the button back to the centre and shows it.
		if (layoutMode == 1
				|| layoutMode == 3) {
			updateCenterIcons(false, false);
			layoutUnlockButton(0, true);
			if (unlockContainer != null) {
				unlockContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reset the content panel back to its closed position.
	 */
	public void resetContentPosition() {
		try {
			// Calls reset() only when the sheet is open. setContentShown(false) is then called on
			// the sheet either way, and isContentShown here is left unchanged.
			if (lockerView != null && isContentShown) {
				lockerView.reset();
			}
			lockerView.setContentShown(false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Handle dragging of the content panel and of the center unlock button.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// A gesture that started on neither the sheet nor the unlock button is not consumed.
			// Every handled gesture returns true, including ones that throw, so the rest of it is
			// delivered here.
			if (!isContentTouched && !isUnlockTouched) {
				return false;
			}
			if (isLocked) {
				return false;
			}

			// Raw screen Y is clamped to [0, contentOffset], so a drag can move the sheet by at
			// most contentOffset.
			touchY = event.getRawY();
			if (touchY > contentOffset) {
				touchY = contentOffset;
			}
			if (touchY < 0) {
				touchY = 0;
			}

			if (isContentTouched) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchStartY = touchY;
					dragDeltaY = 0;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The top panel is tinted as soon as the sheet moves, and stays tinted until
					// an end animation clears it.
					topPanel.setBackgroundColor(Color.parseColor("#e6000000"));
					dragDeltaY = touchY - touchStartY;
					FrameLayout.LayoutParams reveallayoutParams = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					reveallayoutParams.gravity = Gravity.TOP;
					// An open sheet follows the drag from 0. A closed one follows it from
					// contentOffset. For example, with offset 1150 and the finger 400 px higher, a
					// closed sheet's top is at 750.
					if (isContentShown) {
						int top = (int) dragDeltaY;
						if (top < 0) {
							top = 0;
						} else if (top > contentOffset) {
							top = contentOffset;
						}
						reveallayoutParams.topMargin = top;
					} else {
						int top = contentOffset + (int) dragDeltaY;
						if (top < 0) {
							top = 0;
						} else if (top > contentOffset) {
							top = contentOffset;
						}
						reveallayoutParams.topMargin = top;
					}
					lockerView.setLayoutParams(reveallayoutParams);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release past 200 design px of travel toggles the sheet. A shorter drag
					// animates back to where it started.
					if (Math.abs(dragDeltaY) >= (int) (heightScale * 200)) {
						if (isContentShown) {
							// The close animation runs the top margin from dragDeltaY to
							// contentOffset. For example, a 300 px pull-down gives finalY 850 and
							// a margin of 300 + 850·t.
							int finalY = contentOffset - (int) dragDeltaY;
							Animation closeAnim = new Animation() {
								@Override
								protected void applyTransformation(float interpolatedTime, Transformation t) {
									FrameLayout.LayoutParams hideparams = new FrameLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									hideparams.gravity = Gravity.TOP;
									hideparams.topMargin = (int) dragDeltaY + (int) (finalY * interpolatedTime);
									lockerView.setLayoutParams(hideparams);
									isContentShown = false;
								}

								@Override
								public boolean willChangeBounds() {
									return true;
								}
							};
							lockerView.clearAnimation();
							closeAnim.setDuration(250L);
							lockerView.startAnimation(closeAnim);
							closeAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									if (layoutMode == 0
											|| layoutMode == 2) {
										// A zero-duration rotation with fillAfter puts the arrow
										// back to 0 degrees in side modes. The open branch turns
										// it to 180.
										RotateAnimation rot = new RotateAnimation(
												0.0f, 0.0f, 1, 0.5f, 1, 0.5f);
										rot.setDuration(0L);
										rot.setFillAfter(true);
										arrowImage.startAnimation(rot);
									}
									topPanel.setBackgroundColor(Color.parseColor("#00000000"));
									if (LockerCallback.instance != null) {
										LockerCallback.instance.onContentClosed();
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {
									if (!isContentShown) {
										lockerView.setContentShown(false);
									}
									bottomPanel.setBackgroundColor(Color.parseColor("#00000000"));
								}
							});
						} else {
							// The open animation runs from where the finger left the sheet to 0.
							// For example, offset 1150 and dragDeltaY -400 give finalY 750 and a
							// margin of 750 - 750·t.
							int finalY = contentOffset + (int) dragDeltaY;
							Animation openAnim = new Animation() {
								@Override
								protected void applyTransformation(float interpolatedTime, Transformation t) {
									FrameLayout.LayoutParams showParams = new FrameLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									showParams.gravity = Gravity.TOP;
									showParams.topMargin = contentOffset + (int) dragDeltaY
											- (int) (finalY * interpolatedTime);
									lockerView.setLayoutParams(showParams);
									isContentShown = true;
								}

								@Override
								public boolean willChangeBounds() {
									return true;
								}
							};
							lockerView.clearAnimation();
							openAnim.setDuration(250L);
							lockerView.startAnimation(openAnim);
							openAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									if (layoutMode == 0
											|| layoutMode == 2) {
										RotateAnimation rot = new RotateAnimation(
												0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
										rot.setDuration(0L);
										rot.setFillAfter(true);
										arrowImage.startAnimation(rot);
									}
									topPanel.setBackgroundColor(Color.parseColor("#e6000000"));
									if (isContentShown) {
										lockerView.setContentShown(true);
									}
									if (LockerCallback.instance != null) {
										LockerCallback.instance.onContentOpened();
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {
									bottomPanel.setBackgroundColor(Color.parseColor("#e6000000"));
								}
							});
						}
					} else if (isContentShown) {
						// A short drag on an open sheet: both panels stay tinted and the margin
						// eases from dragDeltaY back to 0. For example, 150 gives 150 - 150·t.
						topPanel.setBackgroundColor(Color.parseColor("#e6000000"));
						bottomPanel.setBackgroundColor(Color.parseColor("#e6000000"));
						int finalY = (int) dragDeltaY;
						Animation bounceAnim = new Animation() {
							@Override
							protected void applyTransformation(float interpolatedTime, Transformation t) {
								FrameLayout.LayoutParams bounceParams = new FrameLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);
								bounceParams.gravity = Gravity.TOP;
								bounceParams.topMargin = (int) dragDeltaY - (int) (finalY * interpolatedTime);
								lockerView.setLayoutParams(bounceParams);
								isContentShown = true;
							}

							@Override
							public boolean willChangeBounds() {
								return true;
							}
						};
						lockerView.clearAnimation();
						bounceAnim.setDuration(250L);
						lockerView.startAnimation(bounceAnim);
					} else {
						// A short drag on a closed sheet: the margin eases back down to
						// contentOffset. For example, -150 gives 1150 - 150 + 150·t. Both panels
						// are cleared when it ends.
						int finalY = Math.abs((int) dragDeltaY);
						Animation snapAnim = new Animation() {
							@Override
							protected void applyTransformation(float interpolatedTime, Transformation t) {
								FrameLayout.LayoutParams snapParams = new FrameLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);
								snapParams.gravity = Gravity.TOP;
								snapParams.topMargin = contentOffset + (int) dragDeltaY
										+ (int) (finalY * interpolatedTime);
								lockerView.setLayoutParams(snapParams);
								isContentShown = false;
							}

							@Override
							public boolean willChangeBounds() {
								return true;
							}
						};
						lockerView.clearAnimation();
						snapAnim.setDuration(250L);
						lockerView.startAnimation(snapAnim);
						snapAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								topPanel.setBackgroundColor(Color.parseColor("#00000000"));
								bottomPanel.setBackgroundColor(Color.parseColor("#00000000"));
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
					}
					// Ends the content gesture. The unlock branch clears its own flag on
					// ACTION_UP.
					isContentTouched = false;
				}
			} else if (isUnlockTouched) {
				// Pressing the unlock button resets the icons and starts both guide animations
				// looping, from the centre state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					updateCenterIcons(false, false);
					leftGuideView.setBackgroundDrawable(leftGuideAnimation);
					rightGuideView.setBackgroundDrawable(rightGuideAnimation);
					leftGuideAnimation.start();
					rightGuideAnimation.start();
					currentState = stateCenter;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The button's X is taken 75 design px left of the finger. Within 200 px of
					// the left it snaps to 54 px and counts as left. Within 300 px of the right
					// edge it snaps to screenWidth - 192 and counts as right. For example, with
					// scale 1 and width 720, finger X 100 gives 25 (left) and 700 gives 625
					// (right, since 625 ≥ 420).
					int eventX = (int) event.getX();
					eventX -= (int) (widthScale * 75);
					if (eventX <= (int) (widthScale * 200)) {
						eventX = (int) (widthScale * 54);
						unlockContainer.setVisibility(View.GONE);
						if (currentState != stateLeft) {
							updateCenterIcons(true, false);
							currentState = stateLeft;
							leftGuideAnimation.stop();
							rightGuideAnimation.stop();
							leftGuideView.setBackgroundDrawable(
									new BitmapDrawable(ImageLoader.loadBitmap(context,
											"igaworks/pluslock/res/img_left_guide_04.png",
									(int) (78 * widthScale), (int) (43 * heightScale), false)));
							rightGuideView.setBackgroundDrawable(
									new BitmapDrawable(ImageLoader.loadBitmap(context,
											"igaworks/pluslock/res/img_right_guide_default.png",
									(int) (78 * widthScale), (int) (43 * heightScale), false)));
						}
					} else if (eventX >= screenWidth - (int) (widthScale * 300)) {
						// At either side, the button view is hidden and the guides freeze on fixed
						// images. The icon highlight shows which side will unlock.
						eventX = screenWidth - (int) (widthScale * 192);
						unlockContainer.setVisibility(View.GONE);
						if (currentState != stateRight) {
							updateCenterIcons(false, true);
							currentState = stateRight;
							leftGuideAnimation.stop();
							rightGuideAnimation.stop();
							leftGuideView.setBackgroundDrawable(
									new BitmapDrawable(ImageLoader.loadBitmap(
											context,
											"/igaworks/pluslock/res/img_left_guide_default.png",
											(int) (78 * widthScale), (int) (43 * heightScale), false)));
							rightGuideView.setBackgroundDrawable(
									new BitmapDrawable(ImageLoader.loadBitmap(context,
											"igaworks/pluslock/res/img_right_guide_04.png",
									(int) (78 * widthScale), (int) (43 * heightScale), false)));
						}
					} else {
						// Back in the middle, the button reappears. Icons and animations are
						// restored only when leaving a side state.
						unlockContainer.setVisibility(View.VISIBLE);
						if (currentState != stateCenter) {
							updateCenterIcons(false, false);
							currentState = stateCenter;
							leftGuideView.setBackgroundDrawable(leftGuideAnimation);
							rightGuideView.setBackgroundDrawable(rightGuideAnimation);
							leftGuideAnimation.start();
							rightGuideAnimation.start();
						}
					}
					// Runs on every move. Away from the sides, eventX is the shifted finger X, so
					// the button follows the finger.
					layoutUnlockButton(eventX, false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release, the same 75 px shift and thresholds as ACTION_MOVE decide the
					// outcome. A currentState already at a side also counts as that side, even if
					// the finger ends in the middle.
					int eventX = (int) event.getX();
					leftGuideAnimation.stop();
					rightGuideAnimation.stop();
					leftGuideView.setBackgroundDrawable(
							new BitmapDrawable(ImageLoader.loadBitmap(
									context,
									"/igaworks/pluslock/res/img_left_guide_default.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
					rightGuideView.setBackgroundDrawable(
							new BitmapDrawable(ImageLoader.loadBitmap(
									context,
									"igaworks/pluslock/res/img_right_guide_default.png",
									(int) (98 * widthScale), (int) (98 * heightScale), false)));
					eventX -= (int) (widthScale * 75);
					isUnlockTouched = false;
					// For example, with scale 1 and width 720, a release at shifted X 300 from the
					// centre state is between 200 and 420, so the button returns to the centre and
					// no callback fires.
					if (eventX > (int) (widthScale * 200) && currentState != stateLeft) {
						if (eventX < screenWidth - (int) (widthScale * 300) && currentState != stateRight) {
							updateCenterIcons(false, false);
							unlockContainer.setVisibility(View.VISIBLE);
							layoutUnlockButton(0, true);
						} else {
							if (LockerCallback.instance != null) {
								LockerCallback.instance.onUnlockRight();
							}
							updateCenterIcons(false, true);
						}
					} else {
						if (LockerCallback.instance != null) {
							LockerCallback.instance.onUnlockLeft();
						}
						updateCenterIcons(true, false);
					}
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * Search engine selection menu adapter.
	 */
	public class MenuAdapter extends BaseAdapter {
		/**
		 * Row width and click listener come from toggleEnginePopup. Rows are built in code and
		 * reused through ViewHolder tags.
		 */
		private int itemWidth;
		private Context itemContext;
		private OnClickListener itemClickListener;

		public MenuAdapter(Context adapterContext, int width, OnClickListener clickListener) {
			itemWidth = width;
			itemContext = adapterContext;
			itemClickListener = clickListener;
		}

		@Override
		public int getCount() {
			// Always three rows, one per engine index 0 to 2. getItem and getItemId carry no data,
			// because the row's view id identifies the engine.
			return 3;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0L;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ViewHolder holder;

			// A recycled view without a holder tag is rebuilt. Rows are 70 design px tall with a
			// 56 px icon and a stretching label.
			if (convertView == null || convertView.getTag() == null) {
				itemView = new LinearLayout(itemContext);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						itemWidth, (int) (heightScale * 70)));
				itemView.setPadding((int) (26 * widthScale), 0, (int) (26 * widthScale), 0);
				((LinearLayout) itemView).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) itemView).setGravity(Gravity.CENTER_VERTICAL);
				itemView.setBackgroundColor(Color.parseColor("#ffffff"));
				ImageView iconView = new ImageView(itemContext);
				iconView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (56 * widthScale), (int) (56 * heightScale)));
				TextView labelView = new TextView(itemContext);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
						0, (int) (60 * heightScale), 1.0f);
				labelParams.leftMargin = (int) (15 * widthScale);
				labelView.setLayoutParams(labelParams);
				labelView.setTextColor(Color.parseColor("#000000"));
				labelView.setGravity(Gravity.CENTER);
				((LinearLayout) itemView).addView(iconView);
				((LinearLayout) itemView).addView(labelView);
				holder = new ViewHolder();
				holder.itemLayout = (LinearLayout) itemView;
				holder.iconView = iconView;
				holder.labelView = labelView;
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			// Each position maps to the icon and label of the engine with the same index in
			// search().
			if (pos == 0) {
				Bitmap searchIcon = ImageLoader.loadBitmap(
						itemContext,
						ImageLoader.ImageKeys.NAVER_ICON,
						(int) (56 * widthScale), (int) (56 * widthScale), false);
				if (searchIcon != null) {
					holder.iconView.setImageBitmap(searchIcon);
				}
				holder.labelView.setText(strings.naverLabel);
			} else if (pos == 1) {
				Bitmap searchIcon = ImageLoader.loadBitmap(
						itemContext,
						ImageLoader.ImageKeys.DAUM_ICON,
						(int) (56 * widthScale), (int) (56 * widthScale), false);
				if (searchIcon != null) {
					holder.iconView.setImageBitmap(searchIcon);
				}
				holder.labelView.setText(strings.daumLabel);
			} else if (pos == 2) {
				Bitmap searchIcon = ImageLoader.loadBitmap(
						itemContext,
						ImageLoader.ImageKeys.GOOGLE_ICON,
						(int) (56 * widthScale), (int) (56 * widthScale), false);
				if (searchIcon != null) {
					holder.iconView.setImageBitmap(searchIcon);
				}
				holder.labelView.setText(strings.googleLabel);
			}

			holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 26));
			// The row's id is its position, which engineClickListener reads as the chosen engine
			// index.
			holder.itemLayout.setId(pos);
			holder.itemLayout.setOnClickListener(itemClickListener);
			return itemView;
		}

		public class ViewHolder {
			/**
			 * Holds the row views so that a recycled row can be re-labelled without searching its
			 * children.
			 */
			LinearLayout itemLayout;
			ImageView iconView;
			TextView labelView;
		}
	}

	/**
	 * Keyboard "go" action listener that starts the search.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the GO action searches, with the same empty-input toast as the search button.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				if (searchInput == null || searchInput.getText().length() <= 0) {
					Toast.makeText(context, strings.emptyKeywordMessage, 1).show();
					return true;
				}
				search();
			}
			// Returns true for every action id, so the editor's default handling never runs for
			// this field.
			return true;
		}
	};

	/**
	 * Search engine popup menu item click listener.
	 */
	View.OnClickListener engineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The clicked row's id (0, 1 or 2) becomes the engine. It is saved under the key
				// initDrawables reads, so the choice carries into later sessions.
				searchEngine = v.getId();

				PlusLockManager.getInstance(context)
						.saveLong(context, "pluslock_search_web_type", searchEngine);
				
				Bitmap bmp = null;
				if(searchEngine == 0) {
					bmp = ImageLoader.loadBitmap(context, ImageLoader.ImageKeys.NAVER_ICON, (int) (56 * widthScale), (int) (56 * widthScale), false);
				}
				else if(searchEngine == 1) {
					bmp = ImageLoader.loadBitmap(context, ImageLoader.ImageKeys.DAUM_ICON, (int) (56 * widthScale), (int) (56 * widthScale), false);
				}
				else if(searchEngine == 2) {
					bmp = ImageLoader.loadBitmap(context, ImageLoader.ImageKeys.GOOGLE_ICON, (int) (56 * widthScale), (int) (56 * widthScale), false);
				}
				
				// The engine button's icon changes only when a bitmap loaded. Otherwise it keeps
				// the previous engine's icon even though the engine changed.
				if(bmp != null) {
					searchEngineButton.setImageBitmap(bmp);
				}

				// The popup is closed whether or not the save and icon update succeed.
				dismissEnginePopup();
			} catch (Exception ex) {
				dismissEnginePopup();
			}
		}
	};
}
