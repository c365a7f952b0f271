/*
 * Detects shakes from accelerometer samples and reports each one to an OnShakeListener. The owner
 * calls startListening and stopListening to register and unregister it with the SensorManager.
 * onSensorChanged compares each sample taken more than 100 ms after the last accepted one with
 * that previous sample.
 */
package app.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    private SensorManager sensorManager;
    private OnShakeListener listener;
    
    private Context context;

    private final int speedThreshold = 800;      //速度阈值
    private final int minInterval = 100;        //最小采样间隔（毫秒）
    private final int cooldownMillis = 2000;    //防误触间隔
    private final int deltaThreshold = 25;      //单方向移动阈值
    
    private long lastUpdateTime;
    private long lastShakeTime;
    /**
     * These start at -1, and lastUpdateTime at 0, so the first sample only seeds them: the time
     * elapsed since 0 is so large that the computed speed stays far below the threshold.
     */
    private float lastX = -1, lastY = -1, lastZ = -1;



    /**
     * Throws UnsupportedOperationException when no SensorManager is available.
     */
    public ShakeDetector(Context ctx) {
        this.context = ctx;
        initSensor();
    }

    private void initSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
    }

    public void startListening() {
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * A shake needs all three conditions: the summed change across the axes, scaled to a speed,
     * above 800; a change above 25 on at least one axis; and more than 2000 ms since the last
     * shake. For example, a summed change of 10 over 120 ms gives 10 / 120 * 10000 ≈ 833, enough
     * for the speed test.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastUpdateTime) > minInterval) {
            long diffTime = currentTime - lastUpdateTime;

            // 计算三轴速度
            float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] -
                    lastX - lastY - lastZ) / diffTime * 10000;

            // 计算单轴位移
            float dx = event.values[0] - lastX;
            float dy = event.values[1] - lastY;
            float dz = event.values[2] - lastZ;

            // 摇晃判定条件
            if (speed > speedThreshold &&
                    (Math.abs(dx) > deltaThreshold ||
                            Math.abs(dy) > deltaThreshold ||
                            Math.abs(dz) > deltaThreshold) &&
                    (currentTime - lastShakeTime) > cooldownMillis) {

                lastShakeTime = currentTime;
                if (listener != null) {
                    listener.onShake();
                }
            }

            // The reference sample moves forward after every accepted interval, whether or not a
            // shake fired.
            lastUpdateTime = currentTime;
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 未使用
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

}
