package event;

import model.FalaUserInfo;
import model.Relationship;

/**
 * The user followed or unfollowed another user.
 */
public class FollowChangedEvent {
    public final String userId;
    public final String nickname;
    public final String avatarUrl;
    public final boolean following;
    public final boolean followed;
    public final boolean friends;
    /** The user's own follow count after the change. */
    public final long followCount;

    public FollowChangedEvent(String userId, String nickname, String avatarUrl, boolean following,
                              boolean followed, boolean friends, long followCount) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.following = following;
        this.followed = followed;
        this.friends = friends;
        this.followCount = followCount;
    }

    public FollowChangedEvent(FalaUserInfo user, Relationship relationship, long followCount) {
        this(user.getUserId(), user.getNickname(), user.getAvatar(), relationship.isFollowing(),
                relationship.isFollowed(), relationship.isFriends(), followCount);
    }
}
