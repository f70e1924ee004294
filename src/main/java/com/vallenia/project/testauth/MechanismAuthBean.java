package com.vallenia.project.testauth;

/**
 * The saved content of an organisation's certification (user.php?m=authen_enterprise_content).
 * The keys are the ones the form submits with authen_enterprise_add; license_images is the
 * address of the uploaded licence photo.
 */
public class MechanismAuthBean {
    private String name;
    private String telephone;
    private String mailbox;
    private String license_name;
    private String license_number;
    private String license_images;
    private String introduce;

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMailbox() {
        return mailbox;
    }

    public String getLicense_name() {
        return license_name;
    }

    public String getLicense_number() {
        return license_number;
    }

    public String getLicense_images() {
        return license_images;
    }

    public String getIntroduce() {
        return introduce;
    }
}
