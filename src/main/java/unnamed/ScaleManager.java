/*
 * Holds the state shared by the scale callbacks and the weight conversions they use. Construction
 * loads the native library, starts BLEService and registers a BleScaleCallback, which posts to a
 * ScaleMessageHandler. Both are created in field initializers, which run before the constructor
 * body, so the callback and handler already exist when BLEService.setCallback is called. The
 * weight helpers call ScaleJni and then truncate the results by cutting strings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalbetec.scale.api.OnJalbetecScaleListener;
import com.jalbetec.scale.model.MUser;
import com.jalbetec.scale.model.MWeight;
import com.jalbetec.scale.ndk.ScaleJni;
import com.jalbetec.scale.service.BLEService;

import java.io.File;

public class ScaleManager{
	
	private final String tag = ScaleManager.class.getSimpleName();

	//消息类型
	static final int msgConnected = 1;
	/**
	 * The what codes shared by BleScaleCallback and ScaleMessageHandler. A Message left at what 0
	 * matches none of them.
	 */
	static final int msgDisconnected = 2;
	static final int msgBluetoothOn = 3;
	static final int msgBluetoothOff = 4;
	static final int msgDeviceFound = 5;
	static final int msgRealtimeWeight = 6;
	static final int msgStableWeight = 7;
	static final int msgBodyParam = 8;
	static final int msgLowVoltage = 9;
	static final int msgRawData = 10;
	static final int msgSimpleRealtimeWeight = 11;
	static final int msgSimpleStableWeight = 12;
	static final int msgSimpleBodyParam = 13;
	
	/**
	 * weightUnit selects the conversion for type 1 frames. unit is the last unit seen in a
	 * realtime reading and is used by later readings that carry no unit. Both start at 1.
	 */
	public int weightUnit = 1;
	OnJalbetecScaleListener listener;
	public MUser user;
	int unit = 1;
	public Context context;

	/**
	 * Frame and command constants are public and not final. Decoding compares against their
	 * current values.
	 */
	public int frameHeader = 16;//帧头
	public int cmdRealtime = 0;
	public int cmdStable = 1;
	public int cmdFinal = 2;
	public int scanCommand = 1;
	public int stopScanCommand = 2;
	public int connectCommand = 3;
	public int disconnectCommand = 4;
	public int startByte = 9;
	public int commandId = 17;
	public int typeBodyFat = 1;
	public int typeNone = 2;
	public int typeDualUnit = 3;
	public int typeWeightOnly = 4;

	/**
	 * Above the signed byte range, so it is compared against the masked type byte.
	 */
	public int typeLowVoltage = 129;
	public int frameLength = 20;

	ScaleJni scaleJni = new ScaleJni();

	public ScaleManager(Context context, OnJalbetecScaleListener listener){
		this.context = context;
		this.listener = listener;
		// Loads by absolute path from the app's native library directory, and falls back to
		// loadLibrary when the application info can't be read or the file isn't there.
		File jniLibrary = findLibraryFile(context, "JalbetecScale");
		if(jniLibrary != null && jniLibrary.exists()){
			System.load(jniLibrary.getAbsolutePath());
		}else{
			System.loadLibrary("JalbetecScale");
		}
		
		Intent service = new Intent(context, BLEService.class);
		context.startService(service);
		BLEService.setCallback(bleCallback);
	}
	
	/**
	 * Builds nativeLibraryDir/lib<name>.so, for example ".../libX.so" for "X", without checking
	 * that the file exists. Returns null only when the package's application info can't be found.
	 */
	private static File findLibraryFile(Context context, String libraryName){
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			//暂不处理
		}
		
		if(info != null){
			String path = info.nativeLibraryDir + File.separator + "lib" + libraryName + ".so";
			return new File(path);
		}
		
		return null;
	}
	
	
	public static void stopBleService(Context context){
		Intent service = new Intent(context, BLEService.class);
		context.stopService(service);
	}
	
	/**
	 * stableCount and bodyParamCount pace the frame path, and bodyReadCount paces the
	 * advertisement path. Each starts at 0 and is cycled from 1 to 3 by BleScaleCallback.
	 */
	int stableCount;
	int bodyParamCount;
	int bodyReadCount;
	
	private BleCallback bleCallback = new BleScaleCallback(this);
	
	/**
	 * Passes the body age already stored in weight as calcBodyAge's age argument, and then
	 * overwrites that body age with the result.
	 */
	void fillBodyMetrics(MWeight weight){
		if(null != user){
			//BMI
			float bmi = calcBmi(user.getHeight(), weight.getWeight());
			weight.setBmi(bmi);
			
			float p = calcProtein(weight.getFat(), weight.getMuscle());
			weight.setProtein(p);
			//Body Age
			int ba = calcBodyAge(bmi, weight.getBodyAge());
			weight.setBodyAge(ba);
			
			//Score
			int s = calcBodyScore(bmi, weight.getFat());
			weight.setScore(s);
		}
	}
	
	float formatWeight(int unit, float weight){
		return scaleJni.formatScaleWeight(unit, weight);
	}
	
	int calcBodyScore(float bmi, float bodyFat){
		return scaleJni.getBodyScore(bmi, bodyFat);
	}
	
	int calcBodyAge(float bmi, int age){
		return scaleJni.getBodyAge(bmi, age);
	}
	
	/**
	 * The native result is truncated to one decimal, not rounded.
	 */
	float calcProtein(float fat, float muscle){
		float protein = scaleJni.getProtein(fat, muscle);
		return Float.parseFloat(formatOneDecimal(protein));
	}

	/**
	 * 重量分析
	 * @param value 重量值
	 * @param unit 重量单位
	 */
	float[] parseScaleWeight(float value, int unit){

		// wo[0] is cut to two decimals through a string and then passed to roundHalf, while wo[1]
		// is cut to one decimal. Example: wo[0] 65.37 becomes 65.35, and 65.32 becomes 65.3.
		// Returns kg, the second value, the unit and the input value.
		float wo[] =  scaleJni.getNewScaleArr(unit, value);
		//保留两位小数
		String kg = wo[0] + "00";
		int point = kg.lastIndexOf(".");
		if(-1 != point){
			kg = kg.substring(0, point + 3);
		}
		float[] weight = new float[] {
				roundHalf(Float.parseFloat(kg)),
				Float.parseFloat(formatOneDecimal(wo[1])),
				unit, value};
		return weight;
	}
	
	static float calcBmi(int height, float weight){
		// Example: 170 and 65 give 22.49, returned as 22.4.
		float h = height / 100.0f;
		return Float.parseFloat(formatOneDecimal(weight / (h * h)));
	}

	final float[] convertWeightUnit(float weight, int weightUnit){

		weight = formatWeight(weightUnit, weight);
		float st = 0;
		// For unit 8, weight becomes the whole number of 14s in weight / 0.4535924, and st the
		// truncated remainder. A formatted weight of 70 gives 154.32, so weight 11 and st 0.
		if(weightUnit == 8){
			//拆分为石和磅
			float lbs = (float) (weight / 0.4535924);
			int s = (int) (lbs / 14);
			weight = s;
			st = (int) (lbs - s * 14);
		}

		return new float[] {Float.parseFloat(formatOneDecimal(weight)), st, weightUnit};
	}

	/**
	 * Cuts the second decimal to 0 or 5 by truncation: 65.37 gives 65.35, 65.32 gives 65.3, and
	 * 65.0 stays 65.0. Relies on Float.toString producing a decimal point.
	 */
	static float roundHalf(float v){

		String ret = v + "00";
		int point = ret.lastIndexOf(".");
		boolean geFive = Integer.parseInt(String.valueOf(ret.charAt(point + 2))) >= 5;
		if(geFive){
			ret = ret.substring(0, point + 2) + "5";
		}else{
			ret = ret.substring(0, point + 2) + "0";
		}

		return Float.parseFloat(ret);
	}

	/**
	 * Truncates toward zero to one decimal by cutting the string: 22.49 gives "22.4", and -0.57
	 * gives "-0.5".
	 */
	static String formatOneDecimal(float value){
		String ret = value + "0";
		int point = ret.lastIndexOf(".");
		if(-1 != point){
			ret = ret.substring(0, point + 2);
		}
		return ret;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates
	 * ScaleManager, so listener calls run on that thread.
	 */
	Handler handler = new ScaleMessageHandler(this);
	
	/**
	 * Sends the stop-scan command only while Bluetooth is on; otherwise nothing is sent.
	 */
	public final void stopScan(){
		if(BluetoothUtils.isBluetoothEnabled()){
			Intent service = new Intent(context, BLEService.class);
			service.putExtra("ble", stopScanCommand);
			context.startService(service);
		}
	}
}
