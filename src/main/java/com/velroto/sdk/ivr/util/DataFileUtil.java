/*
 * Locates the offline IVR data file for a dialed number and decides whether a data update check
 * should run now. findMatchingFile tests each directory entry with matchFileName, which compares
 * the file name against several naming schemes built from the number, the caller area, the callee
 * area and the operator. On a mismatch, matchFileName records its kind in the static
 * DefaultResultCallback.DIFFENT and sets Config2.matchState to 2. No code here resets these, so
 * they carry over between lookups. shouldUpdateData reads the update policy from the IvrEngine
 * singleton and checks the current network state.
 */
package com.velroto.sdk.ivr.util;

import android.content.Context;
import android.text.TextUtils;

import com.velroto.http.HttpUtil;
import com.velroto.ivr.util.Logger;
import com.velroto.common.ivr.util.NetworkUtil;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.callback.DefaultResultCallback;
import com.velroto.sdk.ivr.offline.IvrEngine;

import java.io.File;

/**
 * 存储离线菜单的数据文件操作工具类，用于
 * 存储文件的匹配、有效性判断以及数据更新检查。
 */
public class DataFileUtil {
	/**
	 * <p>在dir目录中依次查找匹配<code>num</code>的数据文件，若存在则返回文件名，
	 * 数据文件的命名方法可参考<code>matchFileName</code>方法。</p>
	 *
	 * @param dir 要匹配的数据目录
	 * @param num 要匹配的号码
	 * @param moArea 主叫地区码
	 * @param mtArea 被叫地区码
	 * @param operatorType 运营商类型
	 * @return 第一个匹配成功的数据文件名，无匹配时返回null
	 */
	public static String findMatchingFile(File dir, String num, String moArea, String mtArea,int operatorType) {
		/** 指示目录是否有效 */
		if(!DataFileUtil.isDataDirValid(dir))
			return null;
		// listFiles returns null on an I/O error and its order is unspecified, so when several
		// files match, which one is returned is not fixed; mismatch codes written while scanning
		// earlier files stay set.
		File[] listFiles = dir.listFiles();
		if(listFiles!=null&&listFiles.length>0){			
			for(File tmpFile:listFiles){
				String matchFileName = matchFileName(tmpFile, num, moArea, mtArea,operatorType);
				if(matchFileName!=null)
					return matchFileName;
			}

		}
		return null;
	}
	
	/**
	 * 检查是否需要进行数据更新
	 *
	 * 根据IvrEngine中设置的更新网络策略以及当前设备的网络状态，
	 * 决定此次是否应该检查数据更新。若策略为<code>NetworkPolicy.NEVER_UPDATE</code>，
	 * 则不进行更新检查。
	 *
	 * @param context 根据此实例对象获取当前设备的网络类型
	 * @return 当满足更新条件时返回true
	 */
	public static boolean shouldUpdateData(Context context) {
		// The checks run in this order: null context, missing policy, NEVER_UPDATE, no connection,
		// UNLIMIT, then the current network type; the first decisive check returns.
		Logger.info("VelrotoIVR", " check for updates to the data ");
		if(context == null)
			return false;
		String networkType = null;
		boolean needUpdate = false;
		NetworkPolicy updateNetworkType = IvrEngine.getInstance().getNetworkStrategy();
		if(updateNetworkType == null) {
			Logger.info("VelrotoIVR", "updateNetworkType is null.");
			return false;
		} else
			Logger.info("VelrotoIVR", " Update strategy is " + updateNetworkType.getLabel());

		if(updateNetworkType.equals(NetworkPolicy.NEVER_UPDATE)) {
			Logger.info("VelrotoIVR", "network type of update data is NEVER_UPDATE");
			return false;
		}

		/** 升级数据包网络可用性检测 */
		if(!(HttpUtil.isNetworkAvailable(context))){
			Logger.info("VelrotoIVR", " network is not avalible ");
			return false;
		}

		// UNLIMIT returns before the network type is read, so it allows an update on any connected
		// network.
		if(updateNetworkType.equals(NetworkPolicy.UNLIMIT)) {
			Logger.info("VelrotoIVR", " Update strategy is UNLIMIT ");
			return true;
		}
		networkType = NetworkUtil.getNetworkType(context);
		Logger.info("VelrotoIVR", "networkType: "+networkType);
		// A null network type leaves needUpdate false. Example: policy WIFI on network type "w"
		// (logged as WIFI) gives true, WIFI on any other type gives false, and MOBILE_NETWORK
		// gives true for any non-null type.
		if(networkType!=null){
			if(updateNetworkType.equals(NetworkPolicy.WIFI) &&
					networkType.equals("w")) {
				needUpdate = true;
				Logger.info("VelrotoIVR", " network type is WIFI, Update strategy is WIFI ");
			} else if(updateNetworkType.equals(NetworkPolicy.MOBILE_NETWORK)) {
				Logger.info("VelrotoIVR", " Update strategy is MOBILE_NETWORK, it means always update ");
				needUpdate = true;
			} else {
				Logger.info("VelrotoIVR", " Update strategy is " + updateNetworkType + " , current network is " + networkType + ", do not require update ");
			}
		}

		return needUpdate;
	}

	/**
	 * 指定数据文件存储目录的有效性.
	 *
	 * 检查指定的目录在系统中是否存在
	 *
	 * @param dir 数据文件存储目录.
	 * @return 当<code>dir</code>存在且为目录时返回true,反之返回false.
	 *
	 */
	public static boolean isDataDirValid(File dir) {
		// Any exception from these checks, such as a SecurityException from File access, is logged
		// and treated as an invalid directory.
		try{
			if(dir == null ||
					!dir.exists() ||
					!dir.isDirectory()) {
				Logger.info("VelrotoIVRCommon", " the target path that used to store data files is not exist ");
				return false;
			}
		}catch(Exception e){
			Logger.info("VelrotoIVRCommon", " error msg : the target path that used to store data files is not exist ");
			return false;
		}
		return true;
	}

	/**
	 * 数据文件的匹配规则和方法.
	 *
	 * <p>此方法检查<code>file</code>文件名是否包含<code>num</code>，若包含则
	 * 依次按以下数据文件命名方法进行匹配：</p>
	 *
	 * <ul>
	 * <li><code>mtArea num.dat</code></li>
	 * <li><code>num.dat</code></li>
	 * <li><code>num_moArea_mtArea_op.dat</code></li>
	 * <li><code>num_moArea_mtArea.dat</code></li>
	 * </ul>
	 * <p>匹配失败时会记录不一致的类型到<code>DefaultResultCallback.DIFFENT</code>。</p>
	 *
	 * @param file 数据文件.
	 * @param num 要匹配的号码.
	 * @param moArea 主叫的地区码.
	 * @param mtArea 被叫的地区码.
	 * @param operatorType 运营商类型.
	 * @return 匹配成功时返回<code>file</code>的文件名，反之返回null.
	 *
	 */
	public static String matchFileName(File file, String num, String moArea, String mtArea,int operatorType) {
		// A null file or an empty num returns null before anything is logged or written to
		// DIFFENT.
		if(file == null || TextUtils.isEmpty(num))
			return null;
		String flag = null;
		String[] strings = null;
		int op = -1;

		Logger.debug("VelrotoIVR", " match file " + file.getName());

		if(TextUtils.isEmpty(moArea))//主叫地区码为空时按0处理
			moArea = "0";
		if(TextUtils.isEmpty(mtArea))//被叫地区码为空时按0处理
			mtArea = "0";

		//匹配步骤：依次匹配以下文件名格式
		// ①<mt><num>.dat，②<num>.dat，③<num>_<mo>_<mt>_<op>.dat，④<num>_<mo>_<mt>.dat
		StringBuilder mchName = new StringBuilder();
		// A name that does not contain num fails with a log line; a name that contains num but
		// does not start with it falls through to return null without any log.
		if (file.getName().contains(num)){
			/**
			 * 先匹配<mt><num>.dat格式
			 */
			mchName.append(mtArea).append(num).append(".dat");
			// Example: mtArea "021" with num "10086" matches only the name "02110086.dat".
			if(file.getName().equals(mchName.toString())){
				Logger.warn("VelrotoIVR", " match successfully , type is <mt><num>.dat, the name of the file is " + mchName.toString());
				flag = mchName.toString();
				return flag;
			}
			/**
			 * 清空mchName以构造其他格式的文件名
			 */
			mchName.delete(0, mchName.length());
			/**
			 * 1. <num>.dat
			 * 1086.dat
			 */
			mchName.append(num);
			if(file.getName().startsWith(num)){
				/**
				 * 如1086.dat这样的数据文件, 仅根据输入来定制
				 * 不考虑输入运营商参数
				 */
				mchName.append(".dat");
				if(file.getName().equals(mchName.toString())){
					Logger.warn("VelrotoIVR", " match successfully ,type is <num>.dat, the name of the file is " + mchName.toString());
					flag = mchName.toString();
					return flag;
				}
				/**
				 * 清空mchName以构造其他格式的文件名
				 */
				mchName.delete(0, mchName.length());
				mchName.append(num);
				/**
				 * 2. <num>_<mo>_<mt>_<op>.dat
				 * 其中op由传入的运营商参数与文件名中的运营商标记共同决定
				 */
				strings = file.getName().split("_");
				// With no underscore, the name without its extension must equal num exactly, and a
				// name with no dot fails. "10086.txt" passes this step but then returns null below
				// because it has only one part.
				if(strings.length==1){
					int indexOf = strings[0].indexOf(".");
					if(indexOf < 0)
						return flag;
					strings[0] = strings[0].substring(0,indexOf);//去除后缀名
					if(!strings[0].equals(num)||(num.length() < strings[0].length())){
						Logger.warn("VelrotoIVR", " match failed , is not completely numbner");
						return flag;			
					}			
				}
				//根据用户输入的号码userNumber和文件名中单独的num以及运营商号码判断是否可以取出对应的数据文件
				if((strings[0].equals(num)) &&(num.length() >= strings[0].length())){//判断是否是属于号码中的一个（在输入完整的号码的前提下）
					// Four parts means <num>_<mo>_<mt>_<op>.dat. Any other count of at least three
					// parts is read as <num>_<mo>_<mt>.dat, using only the first three parts.
					if(strings.length==4){
						if(OperatorUtil.isOperatorCode(operatorType)){
							int indexOf = strings[3].indexOf(".");
							if(indexOf < 0)
								return flag;
							strings[3] = strings[3].substring(0,indexOf);//去除后缀名
							int opCode = OperatorUtil.getOperatorType(num);
							// op is 0 when the number's own operator equals operatorType and the
							// file tag is "0", 1 when they differ and the tag is "1", and -1
							// otherwise. Example: num "10086" has operator 1, so operatorType 1
							// with tag "0" gives 0, operatorType 2 with tag "1" gives 1, and
							// operatorType 1 with tag "1" gives -1.
							op = ((opCode != operatorType||!strings[3].equals("0")) ? -1 : 0);
							if(opCode != operatorType&&strings[3].equals("1"))
								op = 1;
							if(op!=-1){
								// If both areas are equal, the file matches. If mo is equal but mt
								// differs, MT is recorded. If mt is equal but mo differs, the file
								// matches only when its mo part is "0", which acts as a wildcard;
								// otherwise MO is recorded. If neither area is equal, ALL is
								// recorded.
								if(strings[1].equals(moArea)||strings[2].equals(mtArea)){
									if(strings[1].equals(moArea)&&strings[2].equals(mtArea)){			
										// The returned name is rebuilt from the inputs and op
										// rather than taken from the file, and always ends in
										// .dat.
										mchName.append("_").append(moArea).append("_").append(mtArea).append("_").append(op).append(".dat");
										Logger.warn("VelrotoIVR", " match successfully , type is <num>_<mo>_<mt>_<op>.dat, the name of the file is " + mchName.toString());
										flag = mchName.toString();
									}else{
										if(strings[1].equals(moArea)){
											DefaultResultCallback.DIFFENT = DefaultResultCallback.MT;
											Config2.matchState = 2;
											Logger.warn("VelrotoIVR", " match failed , is operaotr number but param mtArea is wrong ");
										}else{
											if(strings[1].equals("0")){
												mchName.append("_0").append("_").append(mtArea).append("_").append(op).append(".dat");
												Logger.warn("VelrotoIVR", " match successfully , type is <num>_<mo>_<mt>_<op>.dat, the name of the file is " + mchName.toString());
												flag = mchName.toString();
											}else{
												DefaultResultCallback.DIFFENT = DefaultResultCallback.MO;
												Config2.matchState = 2;
												Logger.warn("VelrotoIVR", " match failed , is operaotr number but param moArea is wrong ");
											}
										}
									}
								}else{
									DefaultResultCallback.DIFFENT = DefaultResultCallback.ALL;
									Config2.matchState = 2;
									Logger.warn("VelrotoIVR", " match failed , is operator number but some params is empty ");
								}
							}else{
								DefaultResultCallback.DIFFENT = DefaultResultCallback.OP_NOTEXIST;
								Config2.matchState = 2;
								Logger.warn("VelrotoIVR", " match failed , is operaotr number but is not exists ");
							}
						}else{
							DefaultResultCallback.DIFFENT = DefaultResultCallback.OP_ERROR;
							Config2.matchState = 2;
							Logger.warn("VelrotoIVR", " match failed , param operaotr number is wrong ");
						}
						// Every four-part name ends here, matched or not, so no other naming
						// scheme is tried for it.
						return flag;
					}else{
						// Fewer than three parts, for example "10086_021.dat", returns null
						// without recording a mismatch.
						if(strings.length < 3)
							return flag;
						int indexOf = strings[2].indexOf(".");
						if(indexOf < 0)
							return flag;
						strings[2] = strings[2].substring(0,indexOf);//去除后缀名
						// Same area rules as the four-part case, without the operator tag.
						// Example: moArea "021" and mtArea "010" match both "10086_021_010.dat"
						// and "10086_0_010.dat".
						if(strings[1].equals(moArea)||strings[2].equals(mtArea)){
							if(strings[1].equals(moArea)&&strings[2].equals(mtArea)){			
								mchName.append("_").append(moArea).append("_").append(mtArea).append(".dat");
								Logger.warn("VelrotoIVR", " match successfully , type is <num>_<mo>_<mt>.dat, the name of the file is " + mchName.toString());
								flag = mchName.toString();
							}else{
								if(strings[1].equals(moArea)){
									DefaultResultCallback.DIFFENT = DefaultResultCallback.MT;
									Config2.matchState = 2;
									Logger.warn("VelrotoIVR", " match failed , param mtArea is wrong ");
								}else{
									if(strings[1].equals("0")){
										mchName.append("_0").append("_").append(mtArea).append(".dat");
										Logger.warn("VelrotoIVR", " match successfully , type is <num>_<mo>_<mt>.dat, the name of the file is " + mchName.toString());
										flag = mchName.toString();
									}else{
										DefaultResultCallback.DIFFENT = DefaultResultCallback.MO;
										Config2.matchState = 2;
										Logger.warn("VelrotoIVR", " match failed , param moArea is wrong ");
									}
								}
							}
						}else{
							DefaultResultCallback.DIFFENT = DefaultResultCallback.ALL;
							Config2.matchState = 2;
							Logger.warn("VelrotoIVR", " match failed , param moArea and mtArea is wrong ");
						}
						return flag;
					}
				}else{
					Logger.warn("VelrotoIVR", " match failed , is not completely numbner");
					return flag;			
				}			
			}
		}else{
			Logger.warn("VelrotoIVR", " match failed , the muber is not ivr number ");
		}
		return flag;	
	}
}
