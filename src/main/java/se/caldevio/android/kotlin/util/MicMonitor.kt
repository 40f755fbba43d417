/*
 * Each subscription to amplitudes opens its own AudioRecord on an io thread and keeps doing
 * blocking reads until it is disposed. Disposal runs the cancellable, which stops and releases the
 * recorder.
 */
package se.caldevio.android.kotlin.util

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.dsl.module
import kotlin.math.abs

/**
 * The microphone's loudness, for a loudness meter: while subscribed, [amplitudes] records from
 * the microphone and emits the peak of each buffer as 0..1 (1 = full scale). Needs the
 * RECORD_AUDIO permission; without it the stream fails.
 */
class MicMonitor {
    companion object {
        val module = module {
            single { MicMonitor() }
        }

        private const val SAMPLE_RATE = 16_000
        private const val BUFFER_MILLIS = 100
    }

    @SuppressLint("MissingPermission")
    fun amplitudes(): Observable<Float> = Observable.create<Float> { emitter ->
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // The buffer holds at least 100 ms of audio, 16000 * 100 / 1000 = 1600 shorts. If half the
        // platform's minimum byte size is larger, that is used instead, because each 16-bit sample
        // takes two bytes.
        val samples = ShortArray(maxOf(minSize / 2, SAMPLE_RATE * BUFFER_MILLIS / 1000))
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, samples.size * 2
        )
        // A recorder that failed to initialise is released here, before any cancellable exists, so
        // nothing else would free it.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            emitter.onError(IllegalStateException("The microphone can't be opened"))
            return@create
        }
        emitter.setCancellable {
            record.stop()
            record.release()
        }
        record.startRecording()
        while (!emitter.isDisposed) {
            val read = record.read(samples, 0, samples.size)
            // After disposal the cancellable has stopped the recorder, so a read can fail;
            // tryOnError then drops the error rather than delivering it.
            if (read < 0) {
                emitter.tryOnError(IllegalStateException("Reading the microphone failed: $read"))
                return@create
            }
            var peak = 0
            for (i in 0 until read) peak = maxOf(peak, abs(samples[i].toInt()))
            // For example, a peak of 16384 gives about 0.5.
            emitter.onNext(peak / Short.MAX_VALUE.toFloat())
        }
    }.subscribeOn(Schedulers.io())
}
