/*
 * Base chooser dialog that shows a two-column grid of drawables, either icons or shapes, and
 * reports the chooser type to the shared DrawingViewModel when an item is picked or the dialog is
 * cancelled. getInstance builds the matching subclass and stores the type in the arguments.
 * onCreateDialog reads the type back, sets the title and wires the adapter with this dialog as its
 * selection listener. It then calls loadAdapterData so the subclass can fill the adapter.
 * viewModel and adapter are assigned only in onCreateDialog.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

abstract class ChooserDialog : DialogFragment(), ChooserSelectionListener {

    lateinit var viewModel: DrawingViewModel
    lateinit var adapter: DrawingIconRecyclerAdapter

    /**
     * Read from the arguments in onCreateDialog; it holds -1 only before that runs.
     */
    private var type = -1

    override fun onCancel(dialog: DialogInterface) {
        viewModel.drawableChosen(type)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.dialog_chooser, null)
        val builder = AlertDialog.Builder(requireContext())
            .setView(dialogView)

        viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        val title: TextView = dialogView.findViewById(R.id.tv_chooser_title)
        type = requireArguments().getInt(EXTRA_TYPE)
        // Any type other than ICON_TYPE or SHAPE_TYPE throws, matching the check in getInstance.
        when (type) {
            ICON_TYPE -> title.text = getString(R.string.dialog_choose_icon)

            SHAPE_TYPE -> title.text = getString(R.string.dialog_choose_shape)

            else -> throw IllegalArgumentException("Invalid Chooser Type")
        }

        val iconRecyclerView: RecyclerView = dialogView.findViewById(R.id.rv_choose_icon)
        iconRecyclerView.addItemDecoration(IconSpacingDecoration())

        // The flag is true only for shapes, and this dialog receives the adapter's selections.
        adapter = DrawingIconRecyclerAdapter(type == SHAPE_TYPE, this)
        iconRecyclerView.adapter = adapter
        iconRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        // Called last, after the adapter and view model exist, so subclass implementations can use
        // both.
        loadAdapterData()

        return builder.create()
    }

    abstract fun loadAdapterData()

    /**
     * The item and position are ignored; only the chooser type is reported before closing.
     */
    override fun onItemSelected(item: ChooserItem, position: Int) {
        viewModel.drawableChosen(type)
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes

        params?.dimAmount = 0.0f
        params?.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

        window?.attributes = params
    }

    companion object {
        private const val EXTRA_TYPE = "extra_type"
        const val ICON_TYPE = 1
        const val SHAPE_TYPE = 2

        /**
         * Creates IconChooserDialog for 1 and ShapeChooserDialog for 2, and throws for any other
         * value.
         */
        fun getInstance(type: Int): ChooserDialog {
            val args = Bundle(1)
            args.putInt(EXTRA_TYPE, type)
            val dialog = when (type) {
                ICON_TYPE -> IconChooserDialog()
                SHAPE_TYPE -> ShapeChooserDialog()
                else -> throw IllegalArgumentException("Invalid Chooser Type")
            }
            dialog.arguments = args

            return dialog
        }
    }
}
