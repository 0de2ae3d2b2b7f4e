/*
 * Derives a coarse screen rotation from accelerometer and magnetometer readings. start() combines
 * two Observable.create sources, each of which saves its emitter in a field and registers the
 * shared sensorListener, which routes every SensorEvent to the emitter for its sensor type.
 * combineLatest turns each pair of latest readings into a rotation matrix, throttleLast passes on
 * the last matrix of each one-second window, and the roll angle is mapped to an Orientation stored
 * in `orientation`. stop() clears the emitters, unregisters the listener and disposes the chain,
 * so start() can run again.
 */
package co.taltevio.weltalia.custom

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class OrientationManager(context: Context) {

    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private var accelerometerEmitter: ObservableEmitter<FloatArray>? = null
    private var geometerEmitter: ObservableEmitter<FloatArray>? = null

    /**
     * The same matrix instance is returned for every combined pair, so each new reading pair
     * overwrites it instead of allocating a new array.
     */
    private val rotationArray = FloatArray(9)
    private val orientationArray = FloatArray(3)

    var orientation: Orientation = Orientation.ROTATION_0
        private set
    private var disposable: Disposable? = null

    fun start() {
        // A second start() while running returns early, so the listener is not registered twice
        // and the running chain is not replaced.
        if (disposable != null) {
            return
        }

        disposable = Observable.combineLatest(
            accelerometerObservable(),
            geometerObservable(),
            rotationMatrixBiFunction()
        )
            .throttleLast(1, TimeUnit.SECONDS)
            .map {
                // getOrientation writes azimuth, pitch and roll in radians into orientationArray;
                // index 2 is the roll.
                SensorManager.getOrientation(it, orientationArray)
                // Roll angle in degrees decides the screen rotation
                val degrees = Math.toDegrees(orientationArray[2].toDouble()).toInt()
                Timber.d("Orientation: $degrees")

                // Example: a roll of -0.9 rad is about -51 degrees and gives ROTATION_90, and 0.5
                // rad is about 28 degrees and gives ROTATION_0; exactly -40 or 40 also stays
                // ROTATION_0.
                when {
                    degrees < -40 -> Orientation.ROTATION_90
                    degrees > 40 -> Orientation.ROTATION_270
                    else -> Orientation.ROTATION_0
                }
            }
            .subscribeOn(Schedulers.computation())
            .subscribe { orientation = it }
    }

    fun stop() {
        // Callers that read orientation after stop() see the default instead of the last measured
        // value.
        orientation = Orientation.ROTATION_0
        // With the emitters cleared first, any event delivered before unregistering is dropped by
        // the null-safe calls in the listener.
        accelerometerEmitter = null
        geometerEmitter = null
        sensorManager.unregisterListener(sensorListener)
        // disposable is reset to null, so a later start() call registers the sensors again.
        disposable?.dispose()
        disposable = null
    }

    private fun rotationMatrixBiFunction(): BiFunction<FloatArray, FloatArray, FloatArray> {
        return object : BiFunction<FloatArray, FloatArray, FloatArray> {
            override fun apply(accelerometerArray: FloatArray, geoArray: FloatArray): FloatArray {
                // The inclination matrix is passed as null because only the rotation matrix is
                // needed.
                SensorManager.getRotationMatrix(rotationArray, null, accelerometerArray, geoArray)
                return rotationArray
            }
        }
    }

    private fun geometerObservable(): Observable<FloatArray> {
        return Observable.create<FloatArray> { emitter: ObservableEmitter<FloatArray> ->
            this.geometerEmitter = emitter

            // Nullable because a device may have no magnetometer.
            val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            sensorManager.registerListener(
                sensorListener,
                magnetometer,
                TimeUnit.SECONDS.toMicros(1).toInt()
            )
        }
    }

    private fun accelerometerObservable(): Observable<FloatArray> {
        return Observable.create<FloatArray> { emitter: ObservableEmitter<FloatArray> ->
            this.accelerometerEmitter = emitter

            val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorManager.registerListener(
                sensorListener,
                accelerometer,
                TimeUnit.SECONDS.toMicros(1).toInt()
            )
        }
    }

    /**
     * One listener serves both sensors and tells them apart by sensor type; events from any other
     * type fall through the when and are ignored.
     */
    private val sensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            // N/A
        }

        override fun onSensorChanged(event: SensorEvent?) {
            when (event?.sensor?.type) {
                Sensor.TYPE_ACCELEROMETER -> accelerometerEmitter?.safeOnNext(event.values)
                Sensor.TYPE_MAGNETIC_FIELD -> geometerEmitter?.safeOnNext(event.values)
            }
        }
    }

    /**
     * Emissions are skipped once the emitter is disposed, so a sensor event arriving after dispose
     * is not passed on.
     */
    private fun <T> ObservableEmitter<T>.safeOnNext(value: T) {
        if (!this.isDisposed) {
            this.onNext(value)
        }
    }

    enum class Orientation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_270
    }
}
