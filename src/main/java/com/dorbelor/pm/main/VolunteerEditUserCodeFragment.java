/*
 * Adds nothing to EditUserCodeFragment; VolunteerApplication registers it as the edit-user-code
 * fragment.
 */
package com.dorbelor.pm.main;

import com.message.ui.fragment.EditUserCodeFragment;

public class VolunteerEditUserCodeFragment extends EditUserCodeFragment {
}
