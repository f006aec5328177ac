package com.jalbetec.scale.api;

import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.model.MWeight;

/** 体重秤回调接口
 */
public interface OnJalbetecScaleListener {

    /**
     * 蓝牙打开时回调
     */
		void onBluetoothOn();

    /**
		 * 蓝牙关闭时回调
     */
		void onBluetoothOff();

    /**
		 * 扫描到新设备
     * @param device 发现的设备
     */
		void onDeviceFound(BluetoothDevice device);

    /**
		 * 连接到一个设备
     * @param device 已连接设备
     */
		void onConnected(BluetoothDevice device);

    /**
		 * 断开一个设备的连接
     * @param device 已断开设备
     */
		void onDisconnected(BluetoothDevice device);

    /**
		 * 实时称重回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     */
    void onRealtimeWeightMesured(float mweight, float rweightG, int unit);

    /**
		 * 稳定称重回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     * @param bodyfat 体脂
     * @param water 水分
     */
    void onStableWeightMesured(float mweight, float rweightG, int unit, float bodyfat, float water);

    /**
		 * 体脂参数测量回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     * @param mDate 体脂的完整数据
     */
    void onBodyParamMesured(float mweight, float rweightG, int unit, MWeight mDate);

    /**
		 * 同{@link #onRealtimeWeightMesured(float, float, int)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     */
    void onSimpleRealtimeWeightMesured(BluetoothDevice device, float mweight, float rweightG, int unit);

    /**
		 * 同{@link #onStableWeightMesured(float, float, int, float, float)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     * @param bodyfat 体脂
     * @param water 水分
     */
    void onSimpleStableWeightMesured(BluetoothDevice device, float mweight, float rweightG, int unit, float bodyfat, float water);

    /**
		 * 同{@link #onBodyParamMesured(float, float, int, MWeight)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param unit 重量单位
     * @param mDate 体脂的完整数据
     */
    void onSimpleBodyParamMesured(BluetoothDevice device, float mweight, float rweightG, int unit, MWeight mDate);

    /**
		 * 低电压回调
     */
		void onLowVoltage();
}
