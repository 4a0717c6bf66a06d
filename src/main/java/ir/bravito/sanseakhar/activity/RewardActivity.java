package ir.bravito.sanseakhar.activity;

public class RewardActivity extends BaseActivity {
}
