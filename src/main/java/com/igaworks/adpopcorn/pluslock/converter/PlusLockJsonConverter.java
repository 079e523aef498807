/*
 * Turns JSON text from a server into model objects: a call result, a single string field, a
 * policy, a contents summary, a reward history and a filtered list of content items. Each parser
 * is a static method that starts from a new model, copies over only the keys that are present, and
 * catches exceptions so the caller gets what was parsed instead of an error; parseContents alone
 * returns null on failure. parseContentList also asks the device's PackageManager, through
 * isPackageInstalled, which packages are installed. It keeps or drops each item by those packages,
 * the item's campaign type and view type, and the forceToInstallFirst flag. The methods share no
 * state, so they can be called in any order.
 */
package com.igaworks.adpopcorn.pluslock.converter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.igaworks.adpopcorn.pluslock.identity.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static parsers and keeps no fields, so nothing here needs an instance or any setup
 * before use.
 */
public class PlusLockJsonConverter {

	/**
	 * A null string yields a model holding only its defaults. Otherwise the keys present are
	 * copied in the order IsTest, Result, ResultCode, ResultMsg, Gauge. A wrong-typed value or a
	 * JSON null stops parsing at that key, so fields set before it stay and later ones keep their
	 * defaults.
	 */
	public static com.igaworks.adpopcorn.pluslock.model.ResultModel parseResult(
			String jsonString) {
		com.igaworks.adpopcorn.pluslock.model.ResultModel plresultModel = new com.igaworks.adpopcorn.pluslock.model.ResultModel();

		try {
			if (jsonString != null) {
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.has("IsTest")) {
					plresultModel.setTest(jsonObject.getBoolean("IsTest"));
				}
				if (jsonObject.has("Result")) {
					plresultModel.setResult(jsonObject.getBoolean("Result"));
				}
				if (jsonObject.has("ResultCode")) {
					plresultModel.setResultCode(jsonObject.getInt("ResultCode"));
				}
				if (jsonObject.has("ResultMsg")) {
					plresultModel.setResultMsg(jsonObject
							.getString("ResultMsg"));
				}
				if (jsonObject.has("Gauge")) {
					plresultModel.setGauge(jsonObject.getInt("Gauge"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plresultModel;
	}

	/**
	 * Returns the empty string when the input is null, is not a JSON object, or lacks the field,
	 * so callers cannot tell these cases apart from a field whose value really is empty.
	 */
	public static String getStringField(String jsonString, String fieldName) {
		String result = "";
		try {
			if (jsonString == null)
				return result;

			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has(fieldName)) {
				result = jsonObject.getString(fieldName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * getApplicationInfo throws when the package is unknown to the device; any exception is
	 * treated as not installed, so this method never throws.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each array element becomes one ContentItemModel, but it is added only after the target,
	 * detarget and install checks below. Parsing stops at the first exception, such as malformed
	 * JSON or a wrong-typed value, and the list built so far is returned, so later elements are
	 * lost. Example: with forceToInstallFirst true, an element with no ViewType (so viewType 0)
	 * and a non-install type is kept, while one with ViewType 1 is dropped.
	 */
	public static ArrayList parseContentList(Context context, String jsonString, boolean forceToInstallFirst) {
		ArrayList list = new ArrayList();

		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					com.igaworks.adpopcorn.pluslock.model.ContentItemModel item = new com.igaworks.adpopcorn.pluslock.model.ContentItemModel();
					// Each field is copied only when present and not JSON null, so absent values
					// keep the model's defaults.
					if (jsonObject.has("ContentsType")
							&& !jsonObject.isNull("ContentsType")) {
						item.setContentsType(jsonObject.getInt("ContentsType"));
					}
					if (jsonObject.has("ImageURL")
							&& !jsonObject.isNull("ImageURL")) {
						item.setImageUrl(jsonObject.getString("ImageURL"));
					}
					if (jsonObject.has("ImpressionURL")
							&& !jsonObject.isNull("ImpressionURL")) {
						item.setImpressionUrl(jsonObject.getString("ImpressionURL"));
					}
					if (jsonObject.has("InHouseDeepLink")
							&& !jsonObject.isNull("InHouseDeepLink")) {
						item.setInHouseDeepLink(jsonObject.getString("InHouseDeepLink"));
					}
					if (jsonObject.has("InHouseType")
							&& !jsonObject.isNull("InHouseType")) {
						item.setInHouseType(jsonObject.getInt("InHouseType"));
					}
					if (jsonObject.has("InHouseAuth")
							&& !jsonObject.isNull("InHouseAuth")){
						item.setInHouseAuth(jsonObject.getString("InHouseAuth"));
					}
					
					if (jsonObject.has("RedirectURL")
							&& !jsonObject.isNull("RedirectURL")) {
						item.setRedirectUrl(jsonObject.getString("RedirectURL"));
					}
					if (jsonObject.has("RewardQuantity")
							&& !jsonObject.isNull("RewardQuantity")) {
						item.setRewardQuantity(jsonObject.getLong("RewardQuantity"));
					}
					if (jsonObject.has("ContentsKey")
							&& !jsonObject.isNull("ContentsKey")) {
						item.setContentsKey(jsonObject.getString("ContentsKey"));
					}
					if (jsonObject.has("HasReward")
							&& !jsonObject.isNull("HasReward")) {
						item.setHasReward(jsonObject.getBoolean("HasReward"));
					}
					if (jsonObject.has("ClickReportURL")
							&& !jsonObject.isNull("ClickReportURL")) {
						item.setClickReportUrl(jsonObject.getString("ClickReportURL"));
					}
					// Defaults to 0 when ViewType is absent, and that default passes the viewType
					// check applied at the end when forceToInstallFirst is set.
					int viewType = 0;
					if (jsonObject.has("ViewType")
							&& !jsonObject.isNull("ViewType")) {
						viewType = jsonObject.getInt("ViewType");
						item.setViewType(viewType);
					}

					if (jsonObject.has("IconImageURL")
							&& !jsonObject.isNull("IconImageURL")) {
						item.setIconImageUrl(jsonObject.getString("IconImageURL"));
					}

					// These locals carry data from the nested campaign info to the final filter.
					// isTargetSuccess starts true so items with no target rules pass, and
					// contentsType stays 0 when no Type is given.
					boolean isTargetSuccess = true;
					String parsedApkName = "";
					int contentsType = 0;
					if (jsonObject.has("RewardCampaignInfo")
							&& !jsonObject.isNull("RewardCampaignInfo")) {
						// The nested info is read as text and parsed again as its own JSON object.
						String rewardCampaignInfo = jsonObject
								.getString("RewardCampaignInfo");
						if (rewardCampaignInfo != null) {
							JSONObject ccsoJObj = new JSONObject(
									rewardCampaignInfo);
							if (ccsoJObj != null) {
								if (ccsoJObj.has("ParticipationStep")
										&& !ccsoJObj.isNull("ParticipationStep")) {
									item.setParticipationStep(ccsoJObj
											.getString("ParticipationStep"));
								}
								if (ccsoJObj.has("RewardCondition")
										&& !ccsoJObj.isNull("RewardCondition")) {
									item.setRewardCondition(ccsoJObj
											.getString("RewardCondition"));
								}
								if (ccsoJObj.has("Type")
										&& !ccsoJObj.isNull("Type")) {
									contentsType = ccsoJObj.getInt("Type");
									item.setCampaignType(contentsType);
								}
								if (ccsoJObj.has("PackageName")
										&& !ccsoJObj.isNull("PackageName")) {
									parsedApkName = ccsoJObj
											.getString("PackageName");
									item.setPackageName(parsedApkName);
								}
								if (ccsoJObj.has("Auth")
										&& !ccsoJObj.isNull("Auth")) {
									item.setAuth(ccsoJObj.getString("Auth"));
								}
								if (ccsoJObj.has("CampaignName")
										&& !ccsoJObj.isNull("CampaignName")) {
									item.setCampaignName(ccsoJObj.getString("CampaignName"));
								}

								// the item is kept only if at least one listed target package is installed
								if (ccsoJObj.has("TargetPackageName")
										&& !ccsoJObj.isNull("TargetPackageName")) {
									String targetPackage = ccsoJObj
											.getString("TargetPackageName");
									if (targetPackage != null
											&& targetPackage.length() > 0) {
										String[] targetList = targetPackage
												.split(",");
										if (targetList != null
												&& targetList.length > 0) {
											// Once a target list exists the item fails by default.
											// Each trimmed, non-empty name is checked in turn, and
											// the loop stops at the first installed one. Example:
											// "a, b" with only b installed gives false for a, then
											// true for b. Names that are empty after trimming are
											// skipped. An exception marks the current name as
											// failed, but the loop goes on to the next.
											isTargetSuccess = false;
											for (int j = 0; j < targetList.length; j++) {
												targetList[j] = targetList[j].trim();
												try {
													if (targetList[j] != null && targetList[j].length() > 0) {
														DebugLog.log(context,"JSON2PlusLockConverter","targetPackage : " + targetList[j],2);
														
														isTargetSuccess = isPackageInstalled(context,targetList[j]);
														
														if(isTargetSuccess) break;
														
													}
												} catch (Exception e) {
													isTargetSuccess = false;
												}
												
											}
										}
									}
								}

								// the item is dropped if any listed detarget package is installed
								if (isTargetSuccess) {
									// Detarget rules are consulted only after the target check
									// passed. An exception while checking one name counts as not
									// installed, and the loop moves on to the next name.
									if (ccsoJObj.has("DetargetPackageName")
											&& !ccsoJObj.isNull("DetargetPackageName")) {
										String detargetPackage = ccsoJObj
												.getString("DetargetPackageName");
										if (detargetPackage != null
												&& detargetPackage.length() > 0) {
											String[] detargetList = detargetPackage
													.split(",");
											if (detargetList != null
													&& detargetList.length > 0) {
												// Already true here, since this block runs only
												// after a passing target check.
												isTargetSuccess = true;
												for (int j = 0; j < detargetList.length; j++) {
													detargetList[j] = detargetList[j].trim();
													try {
														if (detargetList[j] != null
																&& detargetList[j].length() > 0) {
															
															DebugLog.log(context,"JSON2PlusLockConverter","detargetPackage : " + detargetList[j],2);
															
															if(isPackageInstalled(context,detargetList[j]))
															{
																isTargetSuccess = false;
																break;
															}
														
														}
													} catch (Exception e) {
														isTargetSuccess = true;
													}
												}
											}
										}
									}
								}

								// VideoInfo is read only inside RewardCampaignInfo and is itself
								// JSON text, parsed separately.
								if (ccsoJObj.has("VideoInfo")
										&& !ccsoJObj.isNull("VideoInfo")) {
									String videoInfo = ccsoJObj
											.getString("VideoInfo");
									if (videoInfo != null) {
										JSONObject vjObj = new JSONObject(
												videoInfo);
										if (vjObj != null) {
											com.igaworks.adpopcorn.pluslock.model.VideoInfoModel vm = new com.igaworks.adpopcorn.pluslock.model.VideoInfoModel();

											if (vjObj.has("ADType")
													&& !vjObj.isNull("ADType")) {
												vm.setAdType(vjObj.getInt("ADType"));
											}

											if (vjObj.has("AverageRating")
													&& !vjObj
															.isNull("AverageRating")) {
												vm.setAverageRating(vjObj.getDouble("AverageRating"));
											}
											if (vjObj.has("ClickAction")
													&& !vjObj
															.isNull("ClickAction")) {
												vm.setClickAction(vjObj.getString("ClickAction"));
											}
											if (vjObj.has("Desc")
													&& !vjObj.isNull("Desc")) {
												vm.setDescription(vjObj.getString("Desc"));
											}
											if (vjObj.has("IconImageURL")
													&& !vjObj
															.isNull("IconImageURL")) {
												vm.setIconImageUrl(vjObj
														.getString("IconImageURL"));
											}
											if (vjObj.has("LandscapeImageURL")
													&& !vjObj
															.isNull("LandscapeImageURL")) {
												vm.setLandscapeImageUrl(vjObj
														.getString("LandscapeImageURL"));
											}
											if (vjObj.has("Name")
													&& !vjObj.isNull("Name")) {
												vm.setName(vjObj.getString("Name"));
											}
											if (vjObj.has("NumberOfDownloads")
													&& !vjObj
															.isNull("NumberOfDownloads")) {
												vm.setNumberOfDownloads(vjObj
														.getString("NumberOfDownloads"));
											}
											if (vjObj.has("PlayType")
													&& !vjObj.isNull("PlayType")) {
												vm.setPlayType(vjObj.getInt("PlayType"));
											}
											if (vjObj.has("RedirectURL")
													&& !vjObj
															.isNull("RedirectURL")) {
												vm.setRedirectUrl(vjObj
														.getString("RedirectURL"));
											}
											if (vjObj.has("VideoURL")
													&& !vjObj.isNull("VideoURL")) {
												vm.setVideoUrl(vjObj.getString("VideoURL"));
											}
											if (vjObj.has("AutoRedirect")
													&& !vjObj
															.isNull("AutoRedirect")) {
												vm.setAutoRedirect(vjObj.getBoolean("AutoRedirect"));
											}

											// The key and auth are copied from the item. This must
											// follow the parsing of ContentsKey above and of Auth
											// from the campaign info; if either was absent, the
											// item's unset value is copied.
											vm.setContentsKey(item.getContentsKey());
											vm.setAuth(item.getAuth());

											item.setVideoInfo(vm);
										}
									}
								}
							}
						}
					}

					// InHousePush is parsed from its own JSON text. Description and Title are
					// copied whenever the key is present, without the JSON-null check the numeric
					// fields below use.
					if (jsonObject.has("InHousePush")
							&& !jsonObject.isNull("InHousePush")) {
						String InHousePush = jsonObject
								.getString("InHousePush");
						if (InHousePush != null) {
							JSONObject IHPJObj = new JSONObject(InHousePush);
							if (IHPJObj != null) {
								if (IHPJObj.has("Description")) {
									item.setPushDescription(IHPJObj.getString("Description"));
								}
								if (IHPJObj.has("Title")) {
									item.setPushTitle(IHPJObj.getString("Title"));
								}
								// A JSON null leaves these numbers unset, as for other fields.
								if (IHPJObj.has("ValidDateTimeTicks")
										&& !IHPJObj.isNull("ValidDateTimeTicks")) {
									item.setValidDateTimeTicks(IHPJObj
											.getLong("ValidDateTimeTicks"));
								}
								if (IHPJObj.has("InhouseEventNo")
										&& !IHPJObj.isNull("InhouseEventNo")) {
									item.setInhouseEventNo(IHPJObj
											.getInt("InhouseEventNo"));
								}
							}
						}
					}

					if (jsonObject.has("AppName")
							&& !jsonObject.isNull("AppName")) {
						item.setAppName(jsonObject.getString("AppName"));
					}

					if (jsonObject.has("IsCPMCount")
							&& !jsonObject.isNull("IsCPMCount")) {
						item.setCpmCount(jsonObject.getBoolean("IsCPMCount"));
					}

					if (jsonObject.has("IsAlwaysImp")
							&& !jsonObject.isNull("IsAlwaysImp")) {
						item.setAlwaysImp(jsonObject.getBoolean("IsAlwaysImp"));
					}

					if (jsonObject.has("NonrewardCampaignInfo")
							&& !jsonObject.isNull("NonrewardCampaignInfo")) {
						String nonRewardObj = jsonObject
								.getString("NonrewardCampaignInfo");

						if (nonRewardObj != null) {
							JSONObject nonjObj = new JSONObject(nonRewardObj);
							if (nonjObj != null) {
								if (nonjObj.has("Type")
										&& !nonjObj.isNull("Type")) {
									// A Type here overwrites any Type from RewardCampaignInfo,
									// both in contentsType and in the item's campaign type.
									// Without one, contentsType keeps the earlier value, so the
									// checks below can also be met by the reward Type.
									contentsType = nonjObj.getInt("Type");
									item.setCampaignType(contentsType);
								}

								// For type 16 a VideoInfoModel is built from this object plus
								// AppName, IconImageURL and Desc from the top-level element. It
								// replaces any video info set from RewardCampaignInfo. Unlike that
								// path, only the contents key is copied here, not the auth.
								if (contentsType == 16) {

									com.igaworks.adpopcorn.pluslock.model.VideoInfoModel vm = new com.igaworks.adpopcorn.pluslock.model.VideoInfoModel();

									if (nonjObj.has("AverageRating")
											&& !nonjObj
													.isNull("AverageRating")) {
										vm.setAverageRating(nonjObj
												.getDouble("AverageRating"));
									}

									if (nonjObj.has("NumberOfDownloads")
											&& !nonjObj
													.isNull("NumberOfDownloads")) {
										vm.setNumberOfDownloads(nonjObj
												.getString("NumberOfDownloads"));
									}

									if (nonjObj.has("ADType")
											&& !nonjObj.isNull("ADType")) {
										vm.setAdType(nonjObj.getInt("ADType"));
									}

									if (nonjObj.has("RedirectURL")
											&& !nonjObj.isNull("RedirectURL")) {
										vm.setRedirectUrl(nonjObj.getString("RedirectURL"));
									}

									if (nonjObj.has("VideoURL")
											&& !nonjObj.isNull("VideoURL")) {
										vm.setVideoUrl(nonjObj.getString("VideoURL"));
									}

									if (nonjObj.has("LandscapeImageURL")
											&& !nonjObj
													.isNull("LandscapeImageURL")) {
										vm.setLandscapeImageUrl(nonjObj
												.getString("LandscapeImageURL"));
									}

									if (jsonObject.has("AppName")
											&& !jsonObject.isNull("AppName")) {
										vm.setName(jsonObject.getString("AppName"));
									}

									if (jsonObject.has("IconImageURL")
											&& !jsonObject
													.isNull("IconImageURL")) {
										vm.setIconImageUrl(jsonObject
												.getString("IconImageURL"));
									}

									if (jsonObject.has("Desc")
											&& !jsonObject.isNull("Desc")) {
										vm.setDescription(jsonObject.getString("Desc"));
									}
									
									vm.setContentsKey(item.getContentsKey());

									item.setVideoInfo(vm);
								}
							}
						}
					}
					
					// Final filter. Items that failed the target or detarget checks are logged and
					// never added.
					if(isTargetSuccess){
						// install campaigns are only listed while their package is not installed yet
						if(contentsType == 7 
								|| contentsType == 6){
							PackageManager pm = context.getPackageManager();
							
							// For types 7 and 6, an empty or missing package name drops the item,
							// and so does an installed package. Only when getApplicationInfo
							// throws is the item added, and with forceToInstallFirst set it also
							// needs viewType 0.
							if(parsedApkName != null && parsedApkName.length() > 0){
								try{
									pm.getApplicationInfo(parsedApkName, 0);

									// Reached only for an installed package, so the item is
									// skipped after logging.
									DebugLog.log(context, "JSON2PlusLockConverter", "Already package installed : " + parsedApkName,2);			
								}
								catch(Exception ex){
									if (forceToInstallFirst) {
										if (viewType == 0) {

											list.add(item);

											DebugLog.log(context, "JSON2PlusLockConverter", "Add Install | Execute Type : " + parsedApkName,2);			
										}
									} else {

										list.add(item);
										DebugLog.log(context, "JSON2PlusLockConverter", "Add Install | Execute Type : " + parsedApkName,2);			
									}
								}
							
							}
						}
						else {
							// Other types are added directly, except that forceToInstallFirst
							// limits them to viewType 0 as well.
							if (forceToInstallFirst) {
								if (viewType == 0) {
									
									list.add(item);
								}
							} else {

								list.add(item);
							}
						}
						
					}
					else{
						DebugLog.log(context, "JSON2PlusLockConverter", "isTargetSuccess : " + isTargetSuccess,2);			
					}
			}
		}
	} catch (Exception e) {
		// Reached on malformed input or a wrong-typed value; the partly filled list is still
		// returned.
		e.printStackTrace();
	}

	return list;
}

	/**
	 * Copies CPH and RPL when present. On bad JSON or a wrong type the exception is printed, and a
	 * model holding whatever was set is returned, never null.
	 */
	public static com.igaworks.adpopcorn.pluslock.model.PolicyModel parsePolicy(
			String jsonString) {
		com.igaworks.adpopcorn.pluslock.model.PolicyModel policyModel = new com.igaworks.adpopcorn.pluslock.model.PolicyModel();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			if (jObject.has("CPH")) {
				policyModel.setCph(jObject.getInt("CPH"));
			}
			if (jObject.has("RPL")) {
				policyModel.setRpl(jObject.getLong("RPL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return policyModel;
	}

	/**
	 * Unlike the other parsers, failure makes this return null, so callers must check for it.
	 * Gauge, HasGauge and ValidDateTimeTicks are read without a null check, so a JSON null in any
	 * of them also makes the whole result null.
	 */
	public static com.igaworks.adpopcorn.pluslock.model.ContentsModel parseContents(
			String jsonString) {
		com.igaworks.adpopcorn.pluslock.model.ContentsModel contentsModel = new com.igaworks.adpopcorn.pluslock.model.ContentsModel();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			if (jObject.has("Contents")) {
				contentsModel.setContents(jObject.getString("Contents"));
			}
			if (jObject.has("ContentsRollingOrder")) {
				contentsModel.setContentsRollingOrder(jObject.getString("ContentsRollingOrder"));
			}
			if (jObject.has("Gauge")) {
				contentsModel.setGauge(jObject.getInt("Gauge"));
			}
			if (jObject.has("HasGauge")) {
				contentsModel.setHasGauge(jObject.getBoolean("HasGauge"));
			}
			if (jObject.has("ValidDateTimeTicks")) {
				contentsModel.setValidDateTimeTicks(jObject.getLong("ValidDateTimeTicks"));
			}
			if (jObject.has("RPL") && !jObject.isNull("RPL")) {
				contentsModel.setRpl(jObject.getLong("RPL"));
			}
			if (jObject.has("MaxGaugeReward")
					&& !jObject.isNull("MaxGaugeReward")) {
				contentsModel.setMaxGaugeReward(jObject.getString("MaxGaugeReward"));
			}
			if (jObject.has("RewardUnit") && !jObject.isNull("RewardUnit")) {
				contentsModel.setRewardUnit(jObject.getString("RewardUnit"));
			}
			// DefaultImg always ends up set: a fixed fallback address is used when the key is
			// missing or null.
			if (jObject.has("DefaultImg") && !jObject.isNull("DefaultImg")) {
				contentsModel.setDefaultImg(jObject.getString("DefaultImg"));
			} else {
				contentsModel
						.setDefaultImg("http://static.content.example/pluslock/default/pluslock_default.png");
			}

			if (jObject.has("CommonAuth") && !jObject.isNull("CommonAuth")) {
				contentsModel.setCommonAuth(jObject.getString("CommonAuth"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			contentsModel = null;
		}
		return contentsModel;
	}

	/**
	 * Failures are swallowed without logging, and the partly filled model is returned. Input
	 * lacking every key yields a model with only defaults, and a JSON null in a key leaves that
	 * field unset.
	 */
	public static com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel parseRewardHistory(
			String jsonString) {
		com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel rhm = new com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel();

		try {
			JSONObject jObject = new JSONObject(jsonString);

			if (jObject.has("Gauge") && !jObject.isNull("Gauge")) {
				rhm.setGauge(jObject.getInt("Gauge"));
			}

			if (jObject.has("Point") && !jObject.isNull("Point")) {
				rhm.setPoint(jObject.getString("Point"));
			}

			if (jObject.has("Unit") && !jObject.isNull("Unit")) {
				rhm.setUnit(jObject.getString("Unit"));
			}

			if (jObject.has("HasGauge") && !jObject.isNull("HasGauge")) {
				rhm.setHasGauge(jObject.getBoolean("HasGauge"));
			}

		} catch (Exception e) {

		}

		return rhm;
	}
	}
