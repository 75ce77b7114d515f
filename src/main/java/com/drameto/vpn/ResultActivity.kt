/*
 * Maps the "type" extra to a message and a button label, and closes with RESULT_OK when the button
 * is tapped.
 */
package com.drameto.vpn

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.boost.gametoolboostest.R

/** The outcome of a connect or disconnect: "type" 0 failed, 1 connected, 2 disconnected. */
class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // Any other value, including a missing extra read as 0, falls to the failed case.
        val (message, action) = when (intent.getIntExtra("type", 0)) {
            1 -> R.string.result_connected to R.string.disconnect
            2 -> R.string.result_disconnected to R.string.connect
            else -> R.string.result_failed to R.string.retry
        }
        findViewById<TextView>(R.id.resultText).setText(message)
        val button = findViewById<Button>(R.id.resultButton)
        button.setText(action)
        button.setOnClickListener {
            // MainActivity receives RESULT_OK; in MainActivityTest it then shows its connect
            // animation again.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
