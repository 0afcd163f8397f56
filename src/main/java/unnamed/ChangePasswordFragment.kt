package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * Change password form: current password, new password and its confirmation. Save sends the
 * change request; on success the screen closes.
 */
class ChangePasswordFragment @Inject constructor() : AppFragment<ChangePasswordViewModel>() {

    override val layoutResId: Int get() = R.layout.change_password_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActivityTitle(getString(R.string.change_password))
        val edtCurrent = view.findViewById<EditText>(R.id.edtCurrentPassword)
        val edtNew = view.findViewById<EditText>(R.id.edtNewPassword)
        val edtConfirm = view.findViewById<EditText>(R.id.edtConfirmPassword)

        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val current = edtCurrent.text.toString()
            val newPassword = edtNew.text.toString()
            if (current.isEmpty() || newPassword.isEmpty()) return@setOnClickListener
            if (newPassword != edtConfirm.text.toString()) {
                activity?.showToastRes(R.string.error_password_not_match, true)
                return@setOnClickListener
            }
            presenter!!.changePassword(current, newPassword)
        }

        // A null result (call()) means the server refused the change or did not answer.
        presenter!!.state.observe(viewLifecycleOwner, Observer {
            hideLoading()
            if (it != null && (it.returnCode == 200 || it.returnCode == 1)) {
                activity?.showToastRes(R.string.change_password_success, false)
                activity?.finish()
            } else {
                activity?.showToastRes(R.string.error_change_password, true)
            }
        })
    }
}
