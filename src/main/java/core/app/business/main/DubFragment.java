package core.app.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;

import app.core.base.BaseFragment;
import app.core.user.UserInfoManager;

/**
 * The dub page: the dub entries (earnings, cash-out history, self-made works) while the server
 * has dubbing open, else a note that it is closed.
 */
public class DubFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dub);
        findViewById(R.id.tv_dub_benefit).setOnClickListener(v -> startActivity(new Intent(getContext(), DubBenefitActivity.class)));
        findViewById(R.id.tv_dub_cash_out).setOnClickListener(v -> startActivity(new Intent(getContext(), CashOutHistoryActivity.class)));
        findViewById(R.id.tv_dub_works).setOnClickListener(v -> startActivity(new Intent(getContext(), WorksDetailActivity.class)));
        refreshDataSetChanged();
    }

    /** Re-reads from the user info whether dubbing is open. */
    public void refreshDataSetChanged() {
        View entries = findViewById(R.id.ll_dub_entries);
        if (entries == null) return; // not created yet: onCreate reads it
        boolean closed = UserInfoManager.getInstance().isDubDisabled();
        entries.setVisibility(closed ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_dub_closed).setVisibility(closed ? View.VISIBLE : View.GONE);
    }
}
