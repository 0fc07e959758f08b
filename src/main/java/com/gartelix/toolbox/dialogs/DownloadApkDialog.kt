/*
 * Downloads an APK from the URL in its arguments, shows its size and progress in a dialog, then
 * hands the file to the system installer. onCreateView binds the views and leaves the button
 * disabled, and onViewCreated starts the download on an IO coroutine in lifecycleScope. The
 * coroutine streams the response into the app's external Downloads folder and posts progress to
 * the button on the main thread. On success it stores the file in the downloadFile field and opens
 * the installer. The close icon sets isDownloadCancelled, which the read loop checks between
 * chunks.
 */
package com.gartelix.toolbox.dialogs

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.gartelix.core.custom.ProgressButton
import com.gartelix.modulehome.abc.toast
import com.gartelix.toolbox.R
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadApkDialog : DialogFragment() {

    private lateinit var fileSizeView: TextView
    private lateinit var downloadButton: ProgressButton
    /**
     * Set only by the close icon and read by the IO coroutine, so cancelling takes effect at the
     * next read of the loop.
     */
    private var isDownloadCancelled = false
    /**
     * Set only after a complete download. While it is null, a tap on the button just dismisses the
     * dialog.
     */
    private var downloadFile: File? = null

    companion object {
        /**
         * Both values go into the arguments bundle that the getters below read.
         */
        fun newInstance(url: String, title: String): DownloadApkDialog {
            return DownloadApkDialog().apply { arguments = bundleOf("url" to url, "title" to title) }
        }
    }

    // Kept in the arguments, so a dialog that the system recreates still has them.
    private val downloadUrl get() = requireArguments().getString("url")
    /**
     * Null if the dialog was built without newInstance. onViewCreated asserts the url with !!.
     */
    private val downloadTitle get() = requireArguments().getString("title")


    @SuppressLint("SetTextI18n")
    private fun downloadFile(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The file being written, deleted again if the download fails.
            var partialFile: File? = null
            try {
                // On an early return like this the button stays disabled, so the close icon is the
                // only way out.
                if (!URLUtil.isValidUrl(url)) {
                    withContext(Dispatchers.Main) {
                       toast("无效的下载链接")
                    }
                    return@launch
                }

                val fileName = url.substringAfterLast("/").substringBefore("?").takeIf { it.endsWith(".apk") } ?: "default.apk"
                Log.d("DownloadApkDialog", "fileName: $fileName")
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 10000

                // HttpURLConnection reports -1 when no Content-Length is sent. An unknown or zero
                // length ends the download here because the progress below divides by it.
                val totalFileSize = urlConnection.contentLength.toLong()
                if (totalFileSize <= 0) {
                    withContext(Dispatchers.Main) {
                        toast("文件大小无效")
                    }
                    return@launch
                }
                val formattedFileSize = Formatter.formatFileSize(requireContext(), totalFileSize)
                withContext(Dispatchers.Main) {
                    fileSizeView.text = "文件大小：$formattedFileSize"
                }

                // installApk shares files from here through the FileProvider authority it names.
                val path = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val downloadFile = File(path, fileName)

                if (downloadFile.exists()) {
                    Log.i("DownloadApkDialog", "File already exists, deleting it")
                    downloadFile.delete()
                }

                // From here on, the catch block deletes this file if anything throws.
                partialFile = downloadFile
                val inputStream = urlConnection.inputStream
                val outputStream = FileOutputStream(downloadFile)
                val buffer = ByteArray(4096)
                var bytesRead: Int
                var downloadedFileSize: Long = 0

                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    // The check runs after a read, so the chunk just read is dropped along with
                    // the file.
                    if (isDownloadCancelled) {
                        withContext(Dispatchers.Main) {
                            toast("下载已取消")
                        }
                        outputStream.close()
                        inputStream.close()
                        downloadFile.delete()
                        return@launch
                    }

                    outputStream.write(buffer, 0, bytesRead)
                    downloadedFileSize += bytesRead.toLong()

                    // Multiplying before dividing keeps whole percentages exact. For example,
                    // 2,048,000 of 4,096,000 bytes gives 50.
                    val progress = (downloadedFileSize * 100 / totalFileSize).toInt()
                    withContext(Dispatchers.Main) {
                       downloadButton.updateProgress(progress)
                    }
                }

                outputStream.close()
                inputStream.close()
                // Cleared so a failure in the steps after this point doesn't delete a finished
                // file.
                partialFile = null

                withContext(Dispatchers.Main) {
                    this@DownloadApkDialog.downloadFile = downloadFile
                    downloadButton.text = "下载完成"
                    downloadButton.setTextColor(Color.WHITE)
                    downloadButton.isEnabled = true
                    // Suspends without blocking the main thread, so "下载完成" shows for a second
                    // before the installer opens.
                    delay(1000)
                    installApk(downloadFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                partialFile?.delete()
                withContext(Dispatchers.Main) {
                    toast("下载失败")
                    // A tap on the button now closes the dialog.
                    downloadButton.text = "下载失败"
                    downloadButton.isEnabled = true
                }
            }
        }
    }


    private fun installApk(downloadFile: File) {
        // getUriForFile throws if this authority and directory are not set up as a FileProvider.
        val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", downloadFile)

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Without this grant the installer could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(intent)
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Touches outside don't close the dialog, leaving only the close icon and the button.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_download, container, false)
        val titleView = view.findViewById<TextView>(R.id.tv_game_name)
        fileSizeView = view.findViewById(R.id.tv_game_size)
        // Enabled again only when the download completes or fails.
        downloadButton = view.findViewById<ProgressButton>(R.id.progress_bar).apply {
            isEnabled = false
        }

        titleView.text = downloadTitle

        // Dismisses first, then installs the downloaded file if there is one.
        downloadButton.setOnClickListener {
            dismiss()
            downloadFile?.let { file ->
                installApk(file)
            }
        }


        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The coroutine sees the flag at its next read. Dismissal follows 500 ms later.
            isDownloadCancelled = true
           view.postDelayed({
               dismiss()
           }, 500)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started only once the view exists, because the coroutine writes to fileSizeView and
        // downloadButton.
        downloadFile(downloadUrl!!)
    }
}
