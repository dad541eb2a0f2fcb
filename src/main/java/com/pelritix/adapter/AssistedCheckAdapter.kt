/*
 * Shows a list of ParallelTestModel entries as rows, each with a name, a spinning progress image
 * and a result icon. getView builds a new row for every position, starts the spinner, then sets
 * the label from testId and keyEvent and sets the icons from testStatus. For testId 4004 the label
 * gets a suffix naming the volume keys pressed, partly in bold. The adapter keeps the caller's
 * list object itself, so getCount and getView read it live.
 */
package com.pelritix.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.pelritix.R

class AssistedCheckAdapter (val mContext: Context, assistedCheckTestmodelslist:ArrayList<ParallelTestModel>):
    BaseAdapter() {
    /**
     * The empty list is replaced in init by the constructor's list, the same object and not a
     * copy.
     */
    var assistedCheckTestModelArrayList: ArrayList<ParallelTestModel> =ArrayList()
    /**
     * Holds the keyEvent of the last testId 4004 row drawn. It is shared by all rows and only read
     * inside that same getView call.
     */
    var volumeActionKey:Int=0
    init {
        assistedCheckTestModelArrayList= assistedCheckTestmodelslist
    }
    override fun getCount(): Int {
        return assistedCheckTestModelArrayList.size
    }

    /**
     * Every position gives null here and id 0 below. Row content comes only from getView indexing
     * the list directly.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // This is the blank view returned if inflation itself throws.
        var row = View(mContext)
        try {

            val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The row is inflated with no parent and convertView is never used, so every call
            // builds a fresh row.
            row = mInflater.inflate(R.layout.sdk_automated_review_list_item, null)

            var testName: TextView = row.findViewById<View>(R.id.sdk_automated_test_name) as AppCompatTextView
            var testStatusIconImage = row.findViewById<View>(R.id.sdk_automated_test_status_icon) as ImageView
            var automatedParallelTestProgress = row.findViewById<View>(R.id.sdk_automated_progress) as ImageView

            automatedParallelTestProgress.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sdk_quick_check_in_progress))
            // The 0.5 pivots relative to the view itself spin the image about its centre, one turn
            // per 1000 ms, forever. The spin starts before the status is known.
            val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.duration = 1000
            rotate.repeatCount = Animation.INFINITE
            automatedParallelTestProgress.startAnimation(rotate)

            // Volume key test: append which keys were pressed to the test name
            if (assistedCheckTestModelArrayList.get(position).testId == 4004) {
                // keyEvent 1 means up, 2 down, 3 all and 0 none. Any other value leaves the label
                // with the layout's own text.
                volumeActionKey = assistedCheckTestModelArrayList.get(position).keyEvent
                // The trailing space keeps the name apart from the key suffix.
                val testNameText = assistedCheckTestModelArrayList.get(position).name+" "
                if (volumeActionKey == 1) {
                    val testResultText = (mContext.getString(R.string.sdk__assisted_quick_check_volume_key_up_pressed))
                    val boldSpanRSSI =
                        SpannableStringBuilder(testResultText)
                    // Bold runs from index 1 up to where the separator starts. If the separator
                    // begins at index 5, characters 1 to 4 are bold. If the separator is absent,
                    // indexOf gives -1, setSpan throws, and the catch returns the row with the
                    // label unset.
                    boldSpanRSSI.setSpan(
                        StyleSpan(Typeface.BOLD),
                        1,
                        testResultText.indexOf(mContext.getString(R.string.sdk__assisted_quick_check_volume_action_separator)),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    testName.text = TextUtils.concat(testNameText,boldSpanRSSI)
                }
                if (volumeActionKey == 2){
                    val testResultText = (mContext.getString(R.string.sdk__assisted_quick_check_volume_key_down_pressed))
                    val boldSpanRSSI =
                        SpannableStringBuilder(testResultText)
                    // Bold runs from the separator to length-1, and the end is exclusive. For
                    // length 12 with the separator at 6, characters 6 to 10 are bold and the last
                    // one stays plain.
                    boldSpanRSSI.setSpan(
                        StyleSpan(Typeface.BOLD),
                        testResultText.indexOf(mContext.getString(R.string.sdk__assisted_quick_check_volume_action_separator)),
                        testResultText.length-1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    testName.text = TextUtils.concat(testNameText,boldSpanRSSI)
                }
                if (volumeActionKey == 3){
                    val  testResultText = (mContext.getString(R.string.sdk__assisted_quick_check_volume_key_all_pressed))
                    val boldSpanRSSI =
                        SpannableStringBuilder(testResultText)
                    // The whole suffix is bold.
                    boldSpanRSSI.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        testResultText.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    testName.text = TextUtils.concat(testNameText,boldSpanRSSI)
                }
                if (volumeActionKey == 0){
                    // With no key pressed, the suffix is plain text with no span.
                    val testResultText = (mContext.getString(R.string.sdk__assisted_quick_check_volume_key_not_pressed))
                    testName.text = TextUtils.concat(testNameText,testResultText)
                }

            }else{
                testName.text = assistedCheckTestModelArrayList.get(position).name
            }
            // For -2 the icon hides but keeps its space, and the spinner keeps its layout
            // visibility. For -1 the spinner shows and the icon is gone. For 1, 0 and 2 the
            // spinner hides and the pass, fail or indeterminate icon shows. Any other status
            // changes neither view.
            if (assistedCheckTestModelArrayList.get(position).testStatus == -2) {
                testStatusIconImage.setVisibility(View.INVISIBLE)
                testStatusIconImage.setImageResource(R.drawable.sdk_quick_check_pass)
            } else if (assistedCheckTestModelArrayList.get(position).testStatus == -1) {
                automatedParallelTestProgress.setVisibility(View.VISIBLE)
                testStatusIconImage.setVisibility(View.GONE)
                testStatusIconImage.setImageResource(R.drawable.sdk_quick_check_pass)
            } else if (assistedCheckTestModelArrayList.get(position).testStatus == 1) {
                automatedParallelTestProgress.setVisibility(View.GONE)
                testStatusIconImage.setVisibility(View.VISIBLE)
                testStatusIconImage.setImageResource(R.drawable.sdk_quick_check_pass)
            } else if (assistedCheckTestModelArrayList.get(position).testStatus == 0) {
                automatedParallelTestProgress.setVisibility(View.GONE)
                testStatusIconImage.setVisibility(View.VISIBLE)
                testStatusIconImage.setImageResource(R.drawable.sdk_quick_check_fail)
            } else if (assistedCheckTestModelArrayList.get(position).testStatus == 2) {
                automatedParallelTestProgress.setVisibility(View.GONE)
                testStatusIconImage.setVisibility(View.VISIBLE)
                testStatusIconImage.setImageResource(R.drawable.sdk_test_indeterminate_icon)
            }

        }catch (e:Exception){
            // Any failure is only logged, and the row built so far is still returned.
            e.printStackTrace()
        }
        return row
    }

     /**
      * Bolds every character of text. SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end bold
      * too.
      */
     fun getVolumeKeyActionText(text:String): Spannable {
        val boldSpanRSSI = SpannableStringBuilder(text)
        boldSpanRSSI.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return boldSpanRSSI
    }

}
