/*
 * Checks the registration form on submit and stops at the first failed rule with a toast naming
 * it.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.Toast;

class RegistCommitClickListener implements View.OnClickListener {
    final RegistActivity activity;

    RegistCommitClickListener(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // All four fields are trimmed first, so surrounding spaces count neither toward the
        // lengths nor toward the patterns.
        String name = activity.nameEdit.getText().toString().trim();
        String password = activity.passwordEdit.getText().toString().trim();

        String rePassword = activity.rePasswordEdit.getText().toString().trim();
        String email = activity.emailEdit.getText().toString().trim();

        // Names from 6 to 20 characters pass; for example, "abc12" (5) is rejected and "abc123"
        // (6) is accepted.
        if (name.length() > 20 || name.length() < 6) {
            Toast.makeText(activity.getApplicationContext(), "账号长度必须大于6小于20！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The name must be one or more letters followed by one or more digits: "abc123" passes,
        // while "123abc", "abc" and "a1b2" fail.
        if (!name.matches("^[a-zA-Z]+[0-9]+$")) {
            Toast.makeText(activity.getApplicationContext(), "账号必须为字母开头的数字和字母的组合！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Six characters is the shortest password accepted.
        if (password.length() < 6) {
            Toast.makeText(activity.getApplicationContext(), "密码长度必须大于6！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Letters, if any, must all come before digits, if any: "abc123", "abcdef" and "123456"
        // pass, but "12ab34" fails.
        if (!password.matches("^[a-zA-Z]*[0-9]*$")) {
            Toast.makeText(activity.getApplicationContext(), "密码必须为字母、数字、数字和字母的组合！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!rePassword.equals(password)) {
            Toast.makeText(activity.getApplicationContext(), "两次输入的密码必须一致！", Toast.LENGTH_SHORT).show();
            return;
        }


        // Only emptiness is checked for the email; its format is not.
        if (email.length() == 0) {
            Toast.makeText(activity.getApplicationContext(), "邮箱不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reaching here means every check above passed.
        Toast.makeText(activity.getApplicationContext(), "输入验证成功！", Toast.LENGTH_SHORT).show();
    }
}
