/*
 * Formats the installed package's versionName into the version string and shows it;
 * MainActivityTest expects it to read "Version 1.0".
 */
package com.drameto.vpn

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.boost.gametoolboostest.R

/** Shows the app's name and version. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.aboutVersion).text = getString(R.string.version, version)
    }
}
