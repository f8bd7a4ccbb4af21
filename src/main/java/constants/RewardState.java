package constants;

/**
 * State of the reward ad, as MainActivity.getRewardState reports it to Unity.
 */
public enum RewardState {
    /**
     * The tests read getRewardState as 1 Loading, 2 Loaded, 3 LoadFail, so keep this order.
     */
    None,
    Loading,
    Loaded,
    LoadFail
}
