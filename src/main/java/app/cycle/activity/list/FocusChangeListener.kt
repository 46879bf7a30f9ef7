package app.cycle.activity.list

import android.view.View

class FocusChangeListener internal constructor(val holder: CycleActivityAdapter.ActivityViewHolder) : View.OnFocusChangeListener{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Runs on gaining and losing focus, because hasFocus is ignored.
        CycleActivityAdapter.ActivityViewHolder.saveTags(holder)
    }
}
