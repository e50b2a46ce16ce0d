/*
 * Supplies every piece of Russian user-facing text as a fixed string returned by an instance
 * method, covering labels, button captions, help pages, wait notices and error messages. Callers
 * reach the strings through getInstance, which hands out one shared object held in a static field.
 * The constructor also writes that field, so the object most recently built with new replaces the
 * one getInstance returns. No getter reads any state, so every call returns the same text no
 * matter which object answers it. Several strings carry leading or trailing separators because
 * they are meant to be joined with other text.
 */
package app;

public class UiStrings {
	
    /**
     * Shared object handed out by getInstance. It starts as null and is set either by the first
     * getInstance call or by any direct constructor call, so it always points at the newest object
     * created.
     */
    private static UiStrings instance=null;       //место хранения единственного
                                                    //экземпляра класса 
	
	

    

		public  UiStrings() {
                    instance = this;
                }

		public String getAboutTitle() {
			return "О программе";
		}
		public String getActivate() {
			return "Активировать";
		}
		public String getAdd() {
			return "Добавить";
		}
		public String getAll() {
			return "все";
		}
		public String getBack() {
			return "Вернуться";
		}
		public String getBalance() {
			return "Баланс";
		}
		public String getBalanceFailed() {
			return "не удалось узнать баланс";
		}
		public String getCall() {
			return "Позвонить";
		}
		/**
		 * Ends with a line break so that text appended after it, such as a response detail, starts
		 * on its own line.
		 */
		public String getCallOrdered() {
			return "звонок заказан. \n";
		}
		public String getCallFrom() {
			return "откуда звоним";
		}
		public String getCallFailed() {
			return "не удалось заказать звонок";
		}
		public String getCallTo() {
			return "куда звоним";
		}
		public String getChange() {
			return "Изменить";
		}
		public String getChangeNumber() {
			return "Изменить номер";
		}
		public String getChangeNumberFrom() {
			return "Изменить номер: откуда звоним";
		}
		public String getChangeNumberTo() {
			return "Изменить номер: куда звоним";
		}
		public String getClearHistory() {
			return "Удалить историю";
		}
		/**
		 * Refers to the buttons by the same words that getDelete and getMainMenu return. If either
		 * of those labels changes, this warning must be edited to match, or it will point the user
		 * to a button that does not exist.
		 */
		public String getClearHistoryWarning() {
			return "Внимание! Вся история выбранного раздела будет удалена! Для подтверждения удаления нажмите Удалить. Для отмены удаления нажмите Главное меню.";
		}
		public String getCloseConnection() {
			return "Закрывать соединение";
		}
		public String getSignIn() {
			return "Войти";
		}
		public String getConference() {
			return "Конференция";
		}
		public String getConnect() {
			return "Соединить";
		}
		public String getCount() {
			return "кол-во";
		}
		public String getCreateAccount() {
			return "создать новую учетную запись";
		}
		public String getDate() {
			return "Дата";
		}
		public String getDelete() {
			return "Удалить";
		}
		public String getKeepConnection() {
			return "Не закрывать соединение";
		}
		public String getEmptyNumberError() {
			return "ошибка: один из номеров телефона пуст";
		}
		/**
		 * Ends with a colon and a space so a reason string can be appended directly, for example
		 * giving "Ошибка, причина: timeout".
		 */
		public String getErrorReason() {
			return "Ошибка, причина: ";
		}
		public String getPhoneExample() {
			return "пример: 74951234567";
		}
		public String getCityCodeExample() {
			return "пример: 495 - для Москвы";
		}
		public String getMessageExample() {
			return "пример: привет";
		}
		public String getExit() {
			return "Выход";
		}
		public String getFavoriteNumber() {
			return "Любимый номер";
		}
		public String getFavoriteNumbers() {
			return "Любимые номера";
		}
		public String getUseFormatting() {
			return "использовать форматирование";
		}
                /**
                 * Creates the shared object lazily on the first call and returns the same object
                 * on later calls. The object is replaced only if the constructor is called
                 * directly again.
                 */
                public static UiStrings getInstance() {
                    // A null field means no object has been created yet, either through this
                    // method or through the constructor.
                    if (instance == null)
                    {
                        instance = new UiStrings();
                    }
                    return instance;
                    }
                public String getRequest()
                {
                    return "Запрос";
                }
                public String getHelp()
                {
                    return "Помощь";
                }
                /**
                 * The text ends with "version : " and no value, so the caller is expected to
                 * append the version number after it. Its leading space and the line breaks inside
                 * it keep each part on a separate line when shown.
                 */
                public String getProviderInfo()
                {
                    return " Calltone, \n +7(000)000-00-00, \n support@calltone.example, \n version : ";
                    
                }
                /**
                 * Starts with a space and a comma, so it reads as a continuation of whatever text
                 * comes before it, such as the provider info plus a version.
                 */
                public  String  getAuthorInfo()
                {
                    return " ,  \n author: Demo, \n demo-apps.example, \n contact@demo-apps.example \n ";
                }
                      
                public String getHelpActivation()
                {
                    return "Введите полученный Вами код активации.";
                }
                public String getHelpBalance()
                {
                    return  "Осуществляется подключение к сайту и запрашивается баланс.";
                }
                public String getHelpCall()
                {
                    return "укажите номер, на который хотите позвонить. Номер, с которого хотите позвонить, берется из настроек.";
                }
                /**
                 * The three section names in this help text are the same words returned by
                 * getCall, getConnect and getLastSessions, and "все" from getAll stands for the
                 * fourth choice. Keep these in step when those labels change.
                 */
                public String getHelpClearHistory()
                {
                    return "Удалить историю последних звонков из разделов: Позвонить, Соединить, Последние сессии или из всех трех разделов. \n ";
                }
                /**
                 * States a limit of two to five numbers for a conference. This class only holds
                 * the wording, so the text must agree with the limit that the conference screen
                 * actually applies.
                 */
                public String getHelpConference()
                {
                    return "Укажите номера телефонов, которые хотите включить в конференцию (от двух до пяти номеров).";
                }
                public String getHelpConnect()
                {
                    return "укажите номер, с которого хотите позвонить. укажите номер, на который хотите позвонить.";
                }
                /**
                 * Tells the user to press 'Позвонить', which is the caption returned by getCall.
                 * The help is only correct while that label is unchanged.
                 */
                public String getHelpFavorites()
                {
                    return "Здесь можно завести любимые контакты: имя контакта; номер телефона, с которого звонить; номер телефона, на который звонить. Для вызова любимого номера нужно его выбрать и нажать 'Позвонить'.";
                }
                public String getHelpLastSessions()
                {
                    return "Информация о последних сессиях (звонках с...на...), заказанных из этого приложения. Выбор одной из сессий осуществляет вызов этой сессии(звонка с...на...).";
                }
                public String getHelpSettings()
                {
                    return "Для работы приложения необходимо настроить провайдера. Код города указывать не обязательно. Логин и пароль - обязательно.";
                }
                public String getHelpSms()
                {
                    return "Отправка SMS. Укажите номер, на который хотите отправить SMS и текст сообщения.";
                }
                public String getHelpTariff()
                {
                    return "Введите номер телефона, по которому Вы запрашиваете стоимость звонка и смс.";
                }
                /**
                 * Explains the option whose two choices are labelled by getUseFormatting and
                 * getNoFormatting. It describes the behaviour in text only; no formatting is done
                 * here.
                 */
                public String getHelpFormatting()
                {
                    return "Если использовать форматирование, то цифра 8 заменяяется на 7, при необходимости добавляется префикс и пр. Если не использовать, то номер передается как есть (без изменений).";
                }
                public String getInvalidCredentials()
                {
                    return "такие логин или пароль не возможны. Попробуйте выбрать другие данные";
                }
                public String getEnterActivationCode()
                {
                    return "введите код активации";
                }
                public String getEnterNumber()
                {
                    return "Введите номер";
                }
                public String getActivationNotRequired()
                {
                    return  "Активация не требуется.";
                }
                public String getLastSessions()
                {
                    return "Последние сессии";
                }        
                public String getLoginLabel()
                {
                    return "логин";
                }
                public String getMainMenu()
                {
                    return "Главное меню";
                }        
                public String getMessage()
                {
                    return "Сообщение";
                }
                /**
                 * Trailing spaces and a line break separate this notice from any text appended
                 * after it, in the same way as getCallOrdered.
                 */
                public String getMessageSent()
                {
                    return "сообщение отправлено   \n";
                }
                public String getMessageFailed()
                {
                    return  "не удалось отправить сообщение.";
                }
                public String getMessageText()
                {
                    return "текст сообщения";
                }
                public String getMyPhoneNumber()
                {
                    return "номер моего телефона";
                }
                public String getName()
                {
                    return "имя(название)";
                }
                public String getNewNumber()
                {
                    return "Новый номер";
                }
                public String getNewLabel()
                {
                    return "новый";
                }
                public String getNoData()
                {
                    return "нет данных";
                }
                public String getNoFormatting()
                {
                    return "не использовать форматирование";
                }
                public String getPassword()
                {
                    return "пароль";
                }
                public String getPhoneNumber()
                {
                    return  "номер телефона";
                }
                public String getCityCode()
                {
                    return  "код города";
                }
                public String getSave()
                {
                    return "Сохранить";
                }
                public String getSelect()
                {
                    return "Выбрать";
                }
                public String getHelpPrompt()
                {
                    return "Выбирайте пункт, по которому требуется помощь.";
                }
                public String getSend()
                {
                    return "Отправить";
                }
                public String getSettings()
                {
                    return  "Настройки";
                }
                public String getSipNumber()
                {
                    return  "sip-номер";
                }
                public String getLoading()
                {
                    return  "Идет загрузка приложения";
                }
                public String getAmount()
                {
                    return  "сумма";
                 }
                public String getTariff()
                {
                    return  "Тариф";
                         
                }
                public String getHelpAccount()
                {
                    return  "Укажите логин и пароль вашей учетной записи на calltone. ";
                                
                }
                public String getRequestingData()
                {
                return  "Осуществляется запрос данных с сервера";
                                
                }        
                /**
                 * Ends with "Ошибка " and a space, so an error code can be appended. It is
                 * followed by text such as getEnterCredentialsHint, which begins with a period.
                 */
                public String getServerRejected()
               {
                   return  "Сервер отказался принять данные. Ошибка ";
                }        
                /**
                 * The leading period and space close the sentence begun by getServerRejected plus
                 * an error code, giving for example "…Ошибка 401. Войдите в настройки…".
                 */
                public String getEnterCredentialsHint()
               {
                   return  ". Войдите в настройки и введите логин, пароль и номер вашего телефона";
                }
                public String getServerDataFailed()
               {
                   return  "не удалось получить данные с сервера";
                }
                public String getHelpNewAccount()
               {
                   return  "Укажите логин, пароль и номер Вашего телефона для учетной записи на calltone.";
                   
                }
                public String getUseExistingAccount()
               {
                   return  "использовать существующую учетную запись";
                   
                }
                public String getWaitBalance()
               {
                   return  "Пожалуйста, подождите. Идет запрос баланса.";
                   
                }
                /**
                 * Ends with a colon and a space so the number being called can be appended to the
                 * notice.
                 */
                public String getWaitCall()
               {
                   return  "Пожалуйста, подождите. Идет заказ звонка: ";
                   
                }
                public String getExpectCall()
               {
                   return  "Ожидайте звонок, пожалуйста.";
                   
                }
                /**
                 * Same pattern as getWaitCall: the numbers in the conference are expected to be
                 * appended after the colon.
                 */
                public String getWaitConference()
               {
                   return  "Пожалуйста, подождите. Идет заказ конференции: ";
                   
                }        
                public String getWaitMessage()
               {
                   return  "Пожалуйста, подождите. Идет отправка сообщения.";
                 }
                
                /**
                 * The trailing space separates this word from appended text, such as a count or a
                 * further message.
                 */
                public String getWait()
               {
                   return  "Подождите ";
                 }
                /**
                 * Mentions the 'Главное меню' button, matching getMainMenu, as the way to leave
                 * without a balance request. Change both together.
                 */
                public String getTopUpInfo()
               {
                   return  "Пополнить счет вы можете на нашем сайте calltone.example . Внимание: при запросе баланса трафик составит около 1 kb.Для выхода  без запроса нажмите Главное меню";
                 }
	
}
