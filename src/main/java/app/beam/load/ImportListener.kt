/*
 * Copies the first picked file into the app's databases folder under a free name and then loads it
 * as the current project, with a short confirmation toast.
 */
package app.beam.load

import android.content.Context
import android.widget.Toast
import app.colors.AppHelper
import com.github.angads25.filepicker.controller.DialogSelectionListener
import java.io.File

internal class ImportListener(private val context: Context) : DialogSelectionListener {
    override fun onSelectedFilePaths(files: Array<String>) {
        if(files.isNotEmpty())
        {
            val f=File(files[0])
            var newfname=f.name
            var nf=File(context.applicationInfo.dataDir+"/databases/"+newfname) //file to be created
            var index=1
            // A taken name is replaced by the base name plus a counter and the current extension:
            // if "bridge.frame" and "bridge_1.frame" exist, the copy becomes "bridge_2.frame".
            while(nf.exists())
            {
                newfname=f.nameWithoutExtension+"_"+index++ +ProjectStorage.fileExtension
                nf=File(context.applicationInfo.dataDir+"/databases/"+newfname) //file to be created
            }

            AppHelper.copyFile(f,nf)
            ProjectStorage.loadProject(nf.nameWithoutExtension)
            Toast.makeText(context,"Project \""+nf.nameWithoutExtension+"\" Imported",Toast.LENGTH_SHORT).show()
        }
    }
}
