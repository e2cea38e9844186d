package com.taltevo.rest.group;

public class GroupDTO {
    private Long id;
    /**
     * The code of the user's {@link GroupMemberStatus} in this group; null when not a member.
     */
    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}
