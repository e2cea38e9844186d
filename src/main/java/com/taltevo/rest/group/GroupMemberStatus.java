/*
 * Member statuses with the byte codes that GroupDTO.memberStatus carries; ACTIVE's code is 3.
 */
package com.taltevo.rest.group;

public enum GroupMemberStatus {
    ACTIVE((byte) 3);

    private final byte code;

    GroupMemberStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
