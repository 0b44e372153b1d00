/*
 * Answers multi-SIM queries for MultiSimManagerInterface: active subscriptions, default
 * subscriptions per use, SIM slot count and state, line number, subscriber id, operator, network
 * support, and whether any subscription is in service. TelephonyManager, SubscriptionManager and
 * ConnectivityManager are each fetched lazily from the Context kept by the first getInstance call.
 * They are cached in static fields shared by all methods. Public APIs are used where the code
 * calls them, and sem-prefixed TelephonyManager and ConnectivityManager methods are reached
 * through reflection. Slot-based lookups first map a slot index to an active SubscriptionInfo.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.MultiSimManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

import java.util.List;

public class SemMultiSimManagerRef implements MultiSimManagerInterface {

	private final static String TAG = SemMultiSimManagerRef.class.getSimpleName();
	private static Context mContext = null;
	private static SemMultiSimManagerRef mMultiSimManager = null;
	/**
	 * Holds one slot until getSimSlotCount reads the phone count, guarded by bInitSimSlotCountRef.
	 */
	private static int nSimSlotCountRef = 1;
	private static boolean bInitSimSlotCountRef = false;
	private static TelephonyManager sTelephonyManagerInstance = null;
	private static ConnectivityManager sConnectivityManagerInstance = null;
	private static SubscriptionManager sSubscriptionManagerInstance = null;

	public static final int SIMSLOT1 = 0;
	public static final int SIMSLOT2 = 1;
	/**
	 * Selector values for getDefaultSubId; any other value falls back to the general default
	 * subscription.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_VOICE = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_DATA = 3;

	private SemMultiSimManagerRef(Context context) {
		mContext = context;
	}

	public static SemMultiSimManagerRef getInstance(Context context) {
		if (mMultiSimManager == null) {
			mMultiSimManager = new SemMultiSimManagerRef(context);
		}

		return mMultiSimManager;
	}

	@Override
	public int[] getActiveSubIdList() {
		SemLog.d("getActiveSubIdList", TAG);
		int[] subIds = null;
		
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		
		List<SubscriptionInfo> subInfos = sSubscriptionManagerInstance.getActiveSubscriptionInfoList();
		
		// A null list becomes an empty array, so isServiceConnected can loop over the result
		// without a null check.
		if (subInfos == null) {
			subIds = new int[0];
		} else {
			subIds = new int[subInfos.size()];
			for (int i = 0; i < subInfos.size(); i++) {
				subIds[i] = subInfos.get(i).getSubscriptionId();
			}
		}
		
		
		return subIds;
	}

	@Override
	public int getDefaultSubId(int type) {
			SemLog.d("getDefaultSubId: "+type, TAG);
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		
		switch (type) {
		case TYPE_DEFAULT:
			return SubscriptionManager.getDefaultSubscriptionId();
		case TYPE_VOICE:
			return SubscriptionManager.getDefaultVoiceSubscriptionId();
		case TYPE_SMS:
			return SubscriptionManager.getDefaultSmsSubscriptionId();
		case TYPE_DATA:
			return SubscriptionManager.getDefaultDataSubscriptionId();
		default:
			return SubscriptionManager.getDefaultSubscriptionId();
		}
	}

	@Override
	public String getLine1Number(int subId) {
			SemLog.d("getLine1Number: "+subId, TAG);
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		
		// The argument is used as a SIM slot index; null is returned when that slot has no active
		// subscription.
		SubscriptionInfo subInfo = sSubscriptionManagerInstance.getActiveSubscriptionInfoForSimSlotIndex(subId);
		if( subInfo == null){
			return null;
		}
		
		int subIdInt = subInfo.getSubscriptionId();
		// createForSubscriptionId gives a TelephonyManager bound to that subscription, so the
		// number read belongs to that SIM.
		return sTelephonyManagerInstance.createForSubscriptionId(subIdInt).getLine1Number();
	}

	@Override
	public String getSimOperator(int simSlot) {
			SemLog.d("getSimOperator: "+simSlot, TAG);
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		
		List<SubscriptionInfo> subInfoList = sSubscriptionManagerInstance.getActiveSubscriptionInfoList();
		int subInfoId = -1;
		
		// Uses the first active subscription whose slot index equals simSlot, and returns an empty
		// string when nothing matches or the list is null. For example, simSlot 1 with
		// subscriptions in slots 0 and 1 calls semGetSimOperator with the slot-1 subscription id.
		if( subInfoList != null){
		    for(SubscriptionInfo subInfo : subInfoList){
		            if(simSlot == subInfo.getSimSlotIndex()){
		            	subInfoId = subInfo.getSubscriptionId();
		            	SemLog.d("getSimOperator. sub id : "+subInfoId, TAG);
		            	return (String) ReflectUtil.invoke(sTelephonyManagerInstance,
		            			ReflectUtil.getMethod(TelephonyManager.class, "semGetSimOperator", int.class), subInfoId);		
		            }
		    }
		    return "";
		}

		return "";
	}

	@Override
	public int getSimSlotCount() {

			SemLog.d("getSimSlotCount", TAG);	 
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
	 	// The phone count is read only on the first call, and that cached value is returned from
	 	// then on.
	 	if(!bInitSimSlotCountRef){			 		
	 		bInitSimSlotCountRef = true;
	 		nSimSlotCountRef = sTelephonyManagerInstance.getPhoneCount();
	 	}

		return nSimSlotCountRef;
	}

	@Override
	public int getSimState(int simSlot) {
			SemLog.d("getSimState: "+simSlot, TAG);
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		
		Object simState = ReflectUtil.invoke(sTelephonyManagerInstance,
				ReflectUtil.getMethod(TelephonyManager.class, "semGetSimState", int.class), simSlot);
		// A null reflective result falls back to SIM_STATE_UNKNOWN; any other result is unboxed as
		// the state int.
		return simState != null ? (Integer) simState : TelephonyManager.SIM_STATE_UNKNOWN;
	}

	@Override
	public int getSlotId(int subId) {
			SemLog.d("getSlotId: "+subId, TAG);
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		SubscriptionInfo subInfo = sSubscriptionManagerInstance.getActiveSubscriptionInfo(subId);
		// -1 means subId is not an active subscription.
		if(subInfo == null){
			return -1;
		}
		return subInfo.getSimSlotIndex();
	}

	@Override
	public String getSubscriberId(int slotId) {
		SemLog.d("getSubscriberId slotId: "+slotId, TAG);
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		if( sSubscriptionManagerInstance == null){
			sSubscriptionManagerInstance = SubscriptionManager.from(mContext);
		}
		SubscriptionInfo subInfo = sSubscriptionManagerInstance.getActiveSubscriptionInfoForSimSlotIndex(slotId);
		if( subInfo == null){
			return null;
		}
		
		int subIdInt = subInfo.getSubscriptionId();
		return sTelephonyManagerInstance.createForSubscriptionId(subIdInt).getSubscriberId();
	}
	
	@Override
	public boolean isNetworkSupported(int networkType) 
	{		
		if( sConnectivityManagerInstance == null){
			sConnectivityManagerInstance = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		// Boolean.TRUE.equals counts a null or non-Boolean reflective result as false.
		return Boolean.TRUE.equals(ReflectUtil.invoke(sConnectivityManagerInstance,
				ReflectUtil.getMethod(ConnectivityManager.class, "semIsNetworkSupported", int.class), networkType));
	}
	
	@Override
	public boolean isNoSIM() {
		SemLog.d("isNoSIM", TAG);
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		// Checks only the state reported by the no-argument getSimState.
		return sTelephonyManagerInstance.getSimState()  == TelephonyManager.SIM_STATE_ABSENT;
	}
	
	@Override
	public boolean isServiceConnected() {
		if( sTelephonyManagerInstance == null){
			sTelephonyManagerInstance = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		int[] subIdList = getActiveSubIdList();
		boolean ret = false;
		
		// true if any active subscription is in service
		for(int i = 0; i < subIdList.length; i++){
			// The result is compared with a boxed STATE_IN_SERVICE, so a null result counts as not
			// in service. Once ret is true it stays true: with two subscriptions where only the
			// first is in service, ret becomes true and keeps that value.
			boolean inSvc = Integer.valueOf(ServiceState.STATE_IN_SERVICE).equals(ReflectUtil.invoke(sTelephonyManagerInstance,
					ReflectUtil.getMethod(TelephonyManager.class, "semGetServiceState", int.class), subIdList[i]));
			
			if(ret || inSvc){
				ret = true;
			}else{
				ret = false;
			}
		}
		
		return ret;
	}

}
