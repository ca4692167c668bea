/*
 * An image button that plays a frame animation on its background when the touch is released. An
 * untagged button animates itself. A button tagged exo_play or exo_pause instead starts the
 * animation on its paired sibling in the same parent LinearLayout and clears its own background.
 * On press, this button's running animation stops and a fixed pressed-state drawable is shown.
 * Every touch event is then passed to the superclass.
 */
package com.selnorix.bbnativeplayersdk

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton

class ImageButtonBBAnimated : AppCompatImageButton {
    private var anim: AnimationDrawable? = null
    private var label: String = "";

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    fun startAnimation(){
        this.setBackgroundResource(R.drawable.bb_button_bg_anim)
        // Keeps the drawable so a later press can stop it.
        anim = background as AnimationDrawable
        anim?.start()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if(MotionEvent.actionToString(event.action) == "ACTION_UP"){
                if(this.tag == null || this.tag == ""){
                    startAnimation()
                }else{
                    var parent = this.parent as LinearLayout?
                    // condition to find siblings with exo_pause/exo_play tag
                    if(this.tag == "exo_play"){
                        var buttonPause = parent?.findViewWithTag<ImageButtonBBAnimated>("exo_pause")
                        if(buttonPause != null) {
                            buttonPause.startAnimation()
                            // The sibling now shows the animation, so this button drops its own
                            // background.
                            this.setBackgroundResource(0)
                        }
                    }
                    if(this.tag == "exo_pause"){
                        var buttonPlay = parent?.findViewWithTag<ImageButtonBBAnimated>("exo_play")
                        if(buttonPlay != null){
                            buttonPlay.startAnimation()
                            this.setBackgroundResource(0)
                        }
                    }
                }
            }
            if(MotionEvent.actionToString(event.action) == "ACTION_DOWN"){
                anim?.stop()
                this.setBackgroundResource(R.drawable.bb_button_anim_1)
            }
        }
        return super.onTouchEvent(event)
    }
}
