/*
 * Enum singleton holding the message and user service implementations; each getter returns null
 * until its setter has been called.
 */
package app.media;

public enum ServiceHolder {
  INSTANCE;

  private MessageService messageService;
  private UserService userService;

  public void setMessageService(MessageService messageService) {
    this.messageService = messageService;
  }

  public void setUserService(UserService userService) {
    this.userService = userService;
  }

  public UserService getUserService() {
    return this.userService;
  }

  public MessageService getMessageService() {
    return this.messageService;
  }
}
