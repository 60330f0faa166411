/*
 * Presents an array of remote JMX server connections as one MBeanServerConnection by sending each
 * call to every usable server. Each method ending in Multi walks the array in order, skips null or
 * disconnected slots, calls the same operation on each remaining connection, and records the
 * returned value or the caught checked exception in the matching result slot. The
 * single-connection methods call their Multi counterpart and rethrow the first recorded exception
 * cast back to a declared type. They then either report a "No servers connected" error when
 * getSuccessfullyInvokedCount is zero, return getSampleResult, or combine the per-server values
 * for counts, registration checks and queries. Unchecked exceptions are not caught, so one of them
 * ends the loop and later servers are not called. The only state is the server array handed to the
 * package-private constructor.
 */
package atg.management.service;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Implements the full MBeanServerConnection interface, so a JMX client can treat the group of
 * servers as one connection. It also adds a public Multi variant for most operations that returns
 * the outcome for each server instead of throwing. Callers that need to know which servers failed,
 * or need every server's value, should use the Multi methods. The single-connection forms surface
 * only one exception and one sample value.
 */
public class MultiMBeanServerConnection
  implements MBeanServerConnection {
  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiMBeanServerConnection.java#2 $$Change: 651448 $";

  /**
   * Servers to send calls to. Slots may be null, and every loop checks for null and for
   * isConnected before using a slot. The array length sets the size of every result array. Each
   * Multi method assigns result slot i from server i, which getMBeanCount relies on when it reads
   * getValue(i).
   */
  RemoteMBeanServerInfo[] mRemoteServerInfos;

  /**
   * CTOR
   * @param pRemoteServerInfos
   */
  MultiMBeanServerConnection(RemoteMBeanServerInfo[] pRemoteServerInfos)
  {
    // Stores the caller's array reference, not a copy, so later changes to its slots are seen by
    // the next call. The array itself must be non-null, since every method reads its length.
    mRemoteServerInfos = pRemoteServerInfos;
  }

  /**
   * @see javax.management.MBeanServerConnection#getMBeanInfo(ObjectName)
   */
  public MBeanInfo getMBeanInfo(ObjectName pName)
    throws InstanceNotFoundException, IntrospectionException,
           ReflectionException, IOException
  {
    // Unlike the other operations, this one asks only the first connected server in array order
    // and returns that answer directly. Checked exceptions from that server propagate unchanged,
    // and the next server is not tried. For a disconnected slot 0 and a connected slot 1, only
    // slot 1 is asked.
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        return mRemoteServerInfos[i].getMBeanServerConnection().getMBeanInfo(pName);
      }
    }
    // Reached when no slot is both non-null and connected, including an empty array. The exception
    // is unchecked, so callers that catch only the declared exceptions will not catch it.
    throw new RuntimeException("No remote instances available.");
  }

  public ValuedMultiResult getMBeanInfoMulti(ObjectName pName)
  {
    // Unlike getMBeanInfo, this asks every connected server, so MBeanInfo that differs between
    // servers can be compared slot by slot.
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          // A success stores the MBeanInfo with a null exception, and each catch below stores a
          // null value with the exception. A slot filled by this call therefore holds a value or
          // an exception, not both.
          results[i] = new ValuedResult(
                             mRemoteServerInfos[i],
                             mRemoteServerInfos[i].getMBeanServerConnection().getMBeanInfo(pName),
                             null
                           );
        }
        catch (IntrospectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        // Null or disconnected slots still get an entry, built with the two-argument constructor
        // and true. Every result slot is therefore filled unless an unchecked exception ends the
        // loop.
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#getAttribute(ObjectName, String)
   */
  public Object getAttribute(ObjectName pName, String pPropertyName)
    throws ReflectionException, AttributeNotFoundException,
    MBeanException
  {
    // getAttributeMulti also captures IOException and InstanceNotFoundException, but this method
    // declares neither, so the chain below wraps them in MBeanException. When no exception was
    // captured and no server succeeded, the MBeanException further down is thrown instead.
    ValuedMultiResult result = getAttributeMulti(pName, pPropertyName);
    // An exception from any server is reported ahead of successes. If server A returns 5 and
    // server B throws AttributeNotFoundException, the caller gets that exception rather than 5.
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null) {
        if (exception instanceof MBeanException) {
          throw (MBeanException)exception;
        } else if (exception instanceof ReflectionException) {
          throw (ReflectionException)exception;
        } else if (exception instanceof AttributeNotFoundException) {
        throw (AttributeNotFoundException)exception;
        } else {
          throw new MBeanException(exception);
        }
      }
    }
    // Checked only after the exception branch, so a real error from a connected server is reported
    // ahead of this generic no-server error.
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new MBeanException(new InstanceNotFoundException("No servers connected."));
    }
    // When servers return different values, only the one chosen by getSampleResult comes back. Use
    // getAttributeMulti to see every server's value.
    return result.getSampleResult();
  }

  public ValuedMultiResult getAttributeMulti(ObjectName pObjectName, String pPropertyName)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          // Every connected server is read with the same object name and attribute name. The
          // returned value is stored even when it is null.
          Object objReturn = mRemoteServerInfos[i].getMBeanServerConnection().getAttribute(pObjectName, pPropertyName);
          results[i] = new ValuedResult(mRemoteServerInfos[i], objReturn, null);
        }
        catch (AttributeNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#getAttributes(ObjectName, String[])
   */
  public AttributeList getAttributes(ObjectName pObjectName, String[] pPropertyNames)
    throws InstanceNotFoundException, ReflectionException, IOException
  {
    // Unlike setAttributes, this method does not check the count of successful servers. When no
    // exception was recorded, the value from getSampleResult is cast to AttributeList and returned
    // as it is.
    ValuedMultiResult result = getAttributesMulti(pObjectName, pPropertyNames);
    // Only these three types are rethrown, matching the exceptions getAttributesMulti captures and
    // the ones this method declares.
    Exception exception = result.getFirstException();
    if (exception != null) {
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ReflectionException) {
        throw (ReflectionException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }
    }
    return (AttributeList)result.getSampleResult();
  }

  public ValuedMultiResult getAttributesMulti(ObjectName pObjectName, String pPropertyNames[])
  {
    // attrsReturn is reassigned before each store. A failing server's slot stores null rather than
    // this variable, so one server's list never lands in another server's slot.
    AttributeList attrsReturn = null;
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          attrsReturn = mRemoteServerInfos[i].getMBeanServerConnection().getAttributes(pObjectName, pPropertyNames);
          results[i] = new ValuedResult(mRemoteServerInfos[i], attrsReturn, null);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);    
  }

  /**
   * @see javax.management.MBeanServerConnection#setAttribute(ObjectName, Attribute)
   */
  public void setAttribute(ObjectName pObjectName, Attribute pAttribute)
    throws InstanceNotFoundException, AttributeNotFoundException,
           InvalidAttributeValueException, MBeanException,
           ReflectionException, IOException
  {
    // The write is applied to every connected server, and a failure on one does not undo writes
    // already made on others. With three servers where the second rejects the value, the first and
    // third keep the new value while the caller still gets the second server's exception.
    MultiResult result = setAttributeMulti(pObjectName, pAttribute);
    Exception exception = result.getFirstException();
    // Every type setAttributeMulti captures has a matching branch here. A rejected value therefore
    // reaches the caller as its own declared type, not wrapped.
    if (exception != null) {
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof AttributeNotFoundException) {
        throw (AttributeNotFoundException)exception;
      } else if (exception instanceof InvalidAttributeValueException) {
        throw (InvalidAttributeValueException)exception;
      } else if (exception instanceof ReflectionException) {
        throw (ReflectionException)exception;
      } else if (exception instanceof MBeanException) {
        throw (MBeanException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }
    }
    // The no-server case is reported as InstanceNotFoundException, one of the declared types, so
    // callers need no extra handler for it.
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }

  public MultiResult setAttributeMulti(ObjectName pObjectName, Attribute pAttribute)
  {
    // Uses Result rather than ValuedResult because setAttribute returns nothing. The constructor
    // takes the server and the exception, with null meaning success.
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          // Every checked exception the remote setAttribute declares is caught, so the loop stops
          // early only on an unchecked exception.
          mRemoteServerInfos[i].getMBeanServerConnection().setAttribute(pObjectName, pAttribute);
          results[i] = new Result(mRemoteServerInfos[i], null);
        }
        catch (AttributeNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);
        }
        catch (MBeanException e2) {
          results[i] = new Result(mRemoteServerInfos[i], e2);
        }
        catch (InvalidAttributeValueException e3) {
          results[i] = new Result(mRemoteServerInfos[i], e3);
        }
        catch (ReflectionException e4) {
          results[i] = new Result(mRemoteServerInfos[i], e4);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#invoke(ObjectName, String, Object[], String[])
   */
  public Object invoke(ObjectName pObjectName, String pActionName,
                       Object[] pParams, String[] pSignature)
    throws InstanceNotFoundException, MBeanException,
           ReflectionException, IOException
  {
    // The operation runs once on each connected server, so an operation with side effects happens
    // once per connected server. Two connected servers mean two invocations, yet only the value
    // from getSampleResult is returned.
    ValuedMultiResult result = invokeMulti(pObjectName, pActionName, pParams, pSignature);
    // invokeMulti captures exactly MBeanException, ReflectionException, InstanceNotFoundException
    // and IOException, and each has a branch below, so any recorded exception is rethrown with its
    // own type.
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception instanceof MBeanException) {
        throw (MBeanException)exception;
      } else if (exception instanceof ReflectionException) {
        throw (ReflectionException)exception;
      } else if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }
    }
    // A success count of zero with no exception leaves nothing to return, so it is reported as
    // InstanceNotFoundException, which invoke declares.
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
    return result.getSampleResult();
  }

  public ValuedMultiResult invokeMulti(ObjectName pObjectName, String pActionName, Object pParams[], String[] pSignature)
  {
    Object objReturn = null;
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          // The same pParams and pSignature arrays are passed to every server. objReturn is
          // overwritten on each success, and a failing server's slot stores null instead.
          objReturn = mRemoteServerInfos[i].getMBeanServerConnection().invoke(pObjectName, pActionName, pParams, pSignature);
          results[i] = new ValuedResult(mRemoteServerInfos[i], objReturn, null);
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#setAttributes(ObjectName, AttributeList)
   */
  public AttributeList setAttributes(ObjectName pObjectName, AttributeList pAttributes)
    throws InstanceNotFoundException, ReflectionException, IOException
  {
    // Attributes are written on every connected server. Each remote server returns the list of
    // attributes it actually set, and only the list from getSampleResult comes back here, so
    // attributes rejected on a different server are not visible. setAttributesMulti shows each
    // server's list.
    ValuedMultiResult result = setAttributesMulti(pObjectName, pAttributes);
    Exception exception = result.getFirstException();
    if (exception != null) {
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ReflectionException) {
        throw (ReflectionException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }
    }
    // Unlike getAttributes, this variant rejects the case where no server completed the call.
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
    return (AttributeList) result.getSampleResult();
  }

  /**
   * Failures are recorded per server instead of stopping the loop, so later servers still receive
   * the write when an earlier one fails.
   */
  public ValuedMultiResult setAttributesMulti(ObjectName pObjectName, AttributeList pAttributes)
  {
    AttributeList attrsReturn = null;
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          attrsReturn = mRemoteServerInfos[i].getMBeanServerConnection().setAttributes(pObjectName, pAttributes);
          results[i] = new ValuedResult(mRemoteServerInfos[i], attrsReturn, null);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#isInstanceOf(ObjectName, String)
   */
  public boolean isInstanceOf(ObjectName name, String className)
    throws InstanceNotFoundException, IOException
  {
    ValuedMultiResult result = isInstanceOfMulti(name, className);
    // isInstanceOfMulti stores Boolean.TRUE or Boolean.FALSE for every success, so the sample is
    // cast to Boolean. It is read before the exception checks but unboxed only after they pass.
    Boolean bool = (Boolean) result.getSampleResult();
    Exception exception = result.getFirstException();
    if (exception != null) {
      if (exception instanceof IOException) {
        throw (IOException)exception;
      } else if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException) exception;
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
    // Returns one server's answer rather than combining them. A class that is an instance on
    // server A but not on server B gives whichever answer getSampleResult yields, whereas
    // isRegistered returns true if any server says yes.
    return bool.booleanValue();
  }

  public ValuedMultiResult isInstanceOfMulti(ObjectName name, String className)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          boolean bReturn = mRemoteServerInfos[i].getMBeanServerConnection().isInstanceOf(name, className);
          // The primitive result is boxed through the shared Boolean constants because a
          // ValuedResult holds an Object.
          results[i] = new ValuedResult(mRemoteServerInfos[i], bReturn? Boolean.TRUE:Boolean.FALSE , null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#addNotificationListener(ObjectName, NotificationListener, NotificationFilter, Object)
   */
  public void addNotificationListener(ObjectName name, NotificationListener listener,
                                      NotificationFilter filter, Object handback)
    throws InstanceNotFoundException, IOException
  {
    // The same listener, filter and handback are registered with every connected server, so one
    // listener receives notifications from all of them. The handback is the same object on each
    // server and cannot tell the senders apart.
    MultiResult multiResult = addNotificationListenerMulti(name, listener, filter, handback);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException) exception;
      }
    }
    // A failure on one server is rethrown even when other servers registered the listener, and
    // those registrations are kept. A later removeNotificationListener then gets
    // ListenerNotFoundException from the server that failed.
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }

  /**
   * Returns one Result per server, so a caller can retry only the slots that hold an exception.
   */
  public MultiResult addNotificationListenerMulti(ObjectName name, NotificationListener listener,
                                                  NotificationFilter filter, Object handback)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          // No rollback is attempted: if a later server fails, registrations already made on
          // earlier servers stay in place.
          mRemoteServerInfos[i].getMBeanServerConnection().addNotificationListener(name, listener, filter, handback);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#addNotificationListener(ObjectName, ObjectName, NotificationFilter, Object)
   */
  public void addNotificationListener(ObjectName name, ObjectName listener,
                                      NotificationFilter filter, Object handback)
    throws InstanceNotFoundException, IOException
  {
    // Same flow as the NotificationListener form, but the listener is an MBean given by
    // ObjectName. Each remote server resolves that name against its own MBeans, so a server
    // without it reports InstanceNotFoundException.
    MultiResult multiResult = addNotificationListenerMulti(name, listener, filter, handback);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException) exception;
      } else if (exception instanceof IOException) {
        throw (IOException) exception;
      }
    }
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }
  
  /**
   * Mirrors the other registration loop but passes the listener's ObjectName, so notifications go
   * to an MBean on each remote server rather than to a local object.
   */
  public MultiResult addNotificationListenerMulti(ObjectName name, ObjectName listener,
                                                  NotificationFilter filter, Object handback)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().addNotificationListener(name, listener, filter, handback);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#removeNotificationListener(ObjectName, NotificationListener, NotificationFilter, Object)
   */
  public void removeNotificationListener(ObjectName name, NotificationListener listener,
                                         NotificationFilter filter, Object handback)
    throws InstanceNotFoundException, ListenerNotFoundException, IOException
  {
    // Removal is attempted on every connected server. If the listener is registered on server A
    // but not on server B, A's registration is removed while B's ListenerNotFoundException is
    // rethrown. A caught exception therefore does not mean that nothing was removed.
    MultiResult multiResult = removeNotificationListenerMulti(name, listener, filter, handback);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ListenerNotFoundException) {
        throw (ListenerNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }      
    }
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }
  
  /**
   * Each remote call must match listener, filter and handback together. A combination different
   * from the one used at registration yields ListenerNotFoundException for that server.
   */
  public MultiResult removeNotificationListenerMulti(ObjectName name, NotificationListener listener,
                                                     NotificationFilter filter, Object handback)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().removeNotificationListener(name, listener, filter, handback);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (ListenerNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#removeNotificationListener(ObjectName, NotificationListener)
   */
  public void removeNotificationListener(ObjectName name, NotificationListener listener)
    throws InstanceNotFoundException, ListenerNotFoundException, IOException
  {
    // This two-argument form removes every registration of the listener on the named MBean on each
    // connected server, whatever filter and handback were used.
    MultiResult multiResult = removeNotificationListenerMulti(name, listener);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ListenerNotFoundException) {
        throw (ListenerNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }      
    }
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }
  
  /**
   * Same per-server loop as the four-argument removal, without a filter or handback to match.
   */
  public MultiResult removeNotificationListenerMulti(ObjectName name, NotificationListener listener)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().removeNotificationListener(name, listener);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (ListenerNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#removeNotificationListener(ObjectName, ObjectName, NotificationFilter, Object)
   */
  public void removeNotificationListener(ObjectName name, ObjectName listener,
                                         NotificationFilter filter, Object handback)
    throws InstanceNotFoundException, ListenerNotFoundException, IOException
  {
    // As with the NotificationListener overloads, removal proceeds on all connected servers, and
    // the first recorded failure is rethrown after the loop ends.
    MultiResult multiResult = removeNotificationListenerMulti(name, listener, filter, handback);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ListenerNotFoundException) {
        throw (ListenerNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }      
    }
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }
  
  /**
   * The listener is the ObjectName of an MBean on each remote server. A server where that listener
   * was never added records ListenerNotFoundException.
   */
  public MultiResult removeNotificationListenerMulti(ObjectName name, ObjectName listener,
                                                     NotificationFilter filter, Object handback)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().removeNotificationListener(name, listener, filter, handback);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (ListenerNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#removeNotificationListener(ObjectName, ObjectName)
   */
  public void removeNotificationListener(ObjectName name, ObjectName listener)
    throws InstanceNotFoundException, ListenerNotFoundException, IOException
  {
    // Removes every registration of the named listener MBean on each connected server, then
    // applies the same exception and no-server rules as the other removal methods.
    MultiResult multiResult = removeNotificationListenerMulti(name, listener);
    if (multiResult.hasException()) {
      Exception exception = multiResult.getFirstException();
      if (exception instanceof InstanceNotFoundException) {
        throw (InstanceNotFoundException)exception;
      } else if (exception instanceof ListenerNotFoundException) {
        throw (ListenerNotFoundException)exception;
      } else if (exception instanceof IOException) {
        throw (IOException)exception;
      }      
    }
    if (0 == multiResult.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }
  
  /**
   * One Result per server slot. Null or disconnected slots are marked with the two-argument
   * constructor rather than left empty.
   */
  public MultiResult removeNotificationListenerMulti(ObjectName name, ObjectName listener)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().removeNotificationListener(name, listener);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (ListenerNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }

  
  /**
   * @see javax.management.MBeanServerConnection#getDefaultDomain()
   */
  public String getDefaultDomain()
    throws IOException
  {
    // The first captured IOException is rethrown only when no server answered. Otherwise the
    // returned name comes from getSampleResult alone.
    ValuedMultiResult result = getDefaultDomainMulti();
    if (0 == result.getSuccessfullyInvokedCount() && result.hasException())
      throw (IOException)result.getFirstException();
    return (String)result.getSampleResult();
  }

  /**
   * Each server may have its own default domain. This method shows all of them, whereas
   * getDefaultDomain returns only one.
   */
  public ValuedMultiResult getDefaultDomainMulti()
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          String strReturn = mRemoteServerInfos[i].getMBeanServerConnection().getDefaultDomain();
          results[i] = new ValuedResult(mRemoteServerInfos[i], strReturn, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);                  
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#getDomains()
   */
  public String[] getDomains()
    throws IOException
  {
    // Domains from different servers are not merged, unlike queryNames. The first captured
    // IOException is rethrown only when no server answered.
    ValuedMultiResult result = getDomainsMulti();
    if (0 == result.getSuccessfullyInvokedCount() && result.hasException())
      throw (IOException)result.getFirstException();
    return (String[])result.getSampleResult();
  }

  /**
   * Arrays are stored per server without merging. Callers that want a union of domains must
   * combine the slots themselves.
   */
  public ValuedMultiResult getDomainsMulti()
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          String rgstrReturn[] =
            mRemoteServerInfos[i].getMBeanServerConnection().getDomains();
          results[i] = new ValuedResult(mRemoteServerInfos[i], rgstrReturn, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#getMBeanCount()
   */
  public Integer getMBeanCount()
    throws IOException
  {
    // Any captured exception fails the whole count, even if other servers answered, so a partial
    // sum is never returned.
    ValuedMultiResult result = getMBeanCountMulti();
    Exception exception = result.getFirstException();
    if (exception != null) {
      // getMBeanCountMulti captures no exception type other than IOException, so this cast matches
      // what was recorded.
      throw (IOException)exception;
    }
    int iCount = 0;
    Integer intValue = null;
    // Loops over the server array length and reads result slot i, which matches server i. A null
    // value adds nothing, so values 12, null and 30 give a total of 42.
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      intValue = (Integer)result.getValue(i);
      if (intValue != null) {
        iCount += intValue.intValue();
      }
    }
    // An empty server array skips the loop and yields 0 without error.
    return new Integer(iCount);
  }

  /**
   * Collects each server's own count. The total exists only in getMBeanCount, so this method shows
   * how the count is split across servers.
   */
  public ValuedMultiResult getMBeanCountMulti()
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          Integer iReturn = mRemoteServerInfos[i].getMBeanServerConnection().getMBeanCount();
          results[i] = new ValuedResult(mRemoteServerInfos[i], iReturn, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#isRegistered(ObjectName)
   */
  public boolean isRegistered(ObjectName name)
    throws IOException
  {
    ValuedMultiResult result = isRegisteredMulti(name);
    Exception exception = result.getFirstException();
    if (exception != null) {
      // isRegisteredMulti records only IOException, so the cast fits. Any such failure is thrown
      // before registration is checked on the remaining servers.
      throw (IOException)exception;
    }
    // Like getMBeanCount and queryNames, the per-server answers are combined: the name is
    // registered when any connected server has it, and not when no server is connected.
    for (int i = 0; i < result.getSize(); i++) {
      // Boolean.TRUE.equals is false for a null value, so slots without an answer count as not
      // registered.
      if (Boolean.TRUE.equals(result.getValue(i)))
        return true;
    }
    return false;
  }

  public ValuedMultiResult isRegisteredMulti(ObjectName name)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          boolean bReturn =
            mRemoteServerInfos[i].getMBeanServerConnection().isRegistered(name);
          // Booleans are boxed to the shared constants so the slot can hold them as Object values
          // and getValue can compare them with Boolean.TRUE.
          results[i] = new ValuedResult(mRemoteServerInfos[i], bReturn? Boolean.TRUE:Boolean.FALSE, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#queryMBeans(ObjectName, QueryExp)
   */
  public Set queryMBeans(ObjectName name, QueryExp query)
    throws IOException
  {
    ValuedMultiResult result = queryMBeansMulti(name, query);
    //If there is an exception, throw it because we have to return....
    Exception exception = result.getFirstException();
    if (exception != null) {
      throw (IOException)exception;
    }
    else {
      Set setCur;
      // The union in a HashSet removes duplicates by ObjectInstance equality, which compares the
      // object name and the class name. The same MBean name with the same class on two servers
      // yields a single entry, and the server it came from is not kept.
      Set setResult = new HashSet();
      int size = result.getSize();
      for (int i = 0; i < size; i ++) {
        setCur = (Set)result.getValue(i);
        if (setCur != null) {
          setResult.addAll(setCur);
        }
      }
      return setResult;
    }
  }

  /**
   * Stores each server's set separately. This is the way to learn which server holds a given
   * MBean, which the merged queryMBeans result does not show.
   */
  public ValuedMultiResult queryMBeansMulti(ObjectName name, QueryExp query)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          Set setReturn =
            mRemoteServerInfos[i].getMBeanServerConnection().queryMBeans(name, query);
          results[i] = new ValuedResult(mRemoteServerInfos[i], setReturn, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#queryNames(ObjectName, QueryExp)
   */
  public Set queryNames(ObjectName name, QueryExp query)
    throws IOException
  {
    // As in queryMBeans, one failing server makes the whole query throw instead of returning the
    // names from the servers that answered.
    ValuedMultiResult result = queryNamesMulti(name, query);
    //If there is an exception, throw it because we have to return....
    Exception exception = result.getFirstException();
    if (exception != null) {
      throw (IOException)exception;
    }
    else {
      Set setCur;
      // Union of ObjectNames: {a, b} from one server and {b, c} from another give {a, b, c}. A
      // name present on several servers appears once, so use queryNamesMulti to learn which
      // servers have it.
      Set setResult = new HashSet();
      int size = result.getSize();
      for (int i = 0; i < size; i ++) {
        setCur = (Set)result.getValue(i);
        if (setCur != null) {
          setResult.addAll(setCur);
        }
      }
      return setResult;
    }
  }

  /**
   * Passes the same name pattern and query to each server and keeps each answer in that server's
   * slot.
   */
  public ValuedMultiResult queryNamesMulti(ObjectName name, QueryExp query)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          Set setReturn =
            mRemoteServerInfos[i].getMBeanServerConnection().queryNames(name, query);
          results[i] = new ValuedResult(mRemoteServerInfos[i], setReturn, null);
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#getObjectInstance(ObjectName)
   */
  public ObjectInstance getObjectInstance(ObjectName name)
    throws InstanceNotFoundException, IOException
  {
    // An InstanceNotFoundException from any server is rethrown, even when another server has the
    // MBean. If server A has it and server B does not, the caller gets the exception rather than
    // A's ObjectInstance.
    ValuedMultiResult result = getObjectInstanceMulti(name);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null) {
        if (exception instanceof InstanceNotFoundException) {
          throw (InstanceNotFoundException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        }
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
    // Only one ObjectInstance is returned, chosen by getSampleResult, even when several servers
    // hold an MBean of that name.
    return (ObjectInstance)result.getSampleResult();
  }

  /**
   * Shows per server whether the name exists there, which getObjectInstance cannot report.
   */
  public ValuedMultiResult getObjectInstanceMulti(ObjectName name)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          ObjectInstance oiReturn =
            mRemoteServerInfos[i].getMBeanServerConnection().getObjectInstance(name);
          results[i] = new ValuedResult(mRemoteServerInfos[i], oiReturn, null);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#unregisterMBean(ObjectName)
   */
  public void unregisterMBean(ObjectName name)
    throws InstanceNotFoundException,
    MBeanRegistrationException, IOException
  {
    // Unregisters the name on every connected server. If the MBean exists on only some of them,
    // the others report InstanceNotFoundException, which is rethrown even though the MBean was
    // removed where it existed.
    MultiResult result = unregisterMBeanMulti(name);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null)
      {
        if (exception instanceof InstanceNotFoundException) {
          throw (InstanceNotFoundException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        } else if (exception instanceof MBeanRegistrationException) {
          throw (MBeanRegistrationException)exception;
        }
      }
    }
    // Reached only when no exception was rethrown above, so a zero count here means no server
    // completed the call.
    if (0 == result.getSuccessfullyInvokedCount()) {
      throw new InstanceNotFoundException("No servers connected.");
    }
  }

  /**
   * Each server unregisters independently. A failure on one does not stop the call on the others
   * or restore MBeans already removed.
   */
  public MultiResult unregisterMBeanMulti(ObjectName name)
  {
    Result results[] = new Result[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          mRemoteServerInfos[i].getMBeanServerConnection().unregisterMBean(name);
          results[i] = new Result(mRemoteServerInfos[i], null);        
        }
        catch (InstanceNotFoundException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (MBeanRegistrationException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }
        catch (IOException e) {
          results[i] = new Result(mRemoteServerInfos[i], e);        
        }        
      } else {
        results[i] = new Result(mRemoteServerInfos[i], true);
      }
    }
    return new MultiResult(results);
  }
  /**
   * @see javax.management.MBeanServerConnection#createMBean(String, ObjectName)
   */
  public ObjectInstance createMBean(String className, ObjectName name)
    throws ReflectionException, InstanceAlreadyExistsException,
    MBeanRegistrationException, MBeanException,
    NotCompliantMBeanException, IOException
  {
    // Creates a separate MBean instance on each connected server under the same name, and only one
    // ObjectInstance is returned. If one server already has that name, its
    // InstanceAlreadyExistsException is thrown while the MBeans created on other servers stay
    // registered.
    ValuedMultiResult result = createMBeanMulti(className, name);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null)
      {
        if (exception instanceof ReflectionException) {
          throw (ReflectionException)exception;
        } else if (exception instanceof InstanceAlreadyExistsException) {
          throw (InstanceAlreadyExistsException)exception;
        } else if (exception instanceof MBeanRegistrationException) {
          throw (MBeanRegistrationException)exception;
        } else if (exception instanceof MBeanException) {
          throw (MBeanException)exception;
        } else if (exception instanceof NotCompliantMBeanException) {
          throw (NotCompliantMBeanException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        }
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      // This overload does not declare InstanceNotFoundException, so the no-server case is wrapped
      // in a ReflectionException to stay within the declared types. The overloads that take a
      // loader name throw InstanceNotFoundException directly.
      throw new ReflectionException(new InstanceNotFoundException("No servers connected"), "No servers connected.");
    }
    return (ObjectInstance)result.getSampleResult();
  }

  public ValuedMultiResult createMBeanMulti(String className, ObjectName name)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          ObjectInstance oiResult = mRemoteServerInfos[i].getMBeanServerConnection().createMBean(className, name);
          results[i] = new ValuedResult(mRemoteServerInfos[i], oiResult, null);
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (InstanceAlreadyExistsException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanRegistrationException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (NotCompliantMBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#createMBean(String, ObjectName, ObjectName)
   */
  public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
    throws ReflectionException, InstanceAlreadyExistsException,
    MBeanRegistrationException, MBeanException,
    NotCompliantMBeanException, InstanceNotFoundException, IOException
  {
    // The class loader is given by ObjectName and looked up on each remote server separately. A
    // server without that loader reports InstanceNotFoundException, which this overload rethrows
    // since it declares that type.
    ValuedMultiResult result = createMBeanMulti(className, name, loaderName);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null)
      {
        if (exception instanceof ReflectionException) {
          throw (ReflectionException)exception;
        } else if (exception instanceof InstanceAlreadyExistsException) {
          throw (InstanceAlreadyExistsException)exception;
        } else if (exception instanceof MBeanRegistrationException) {
          throw (MBeanRegistrationException)exception;
        } else if (exception instanceof MBeanException) {
          throw (MBeanException)exception;
        } else if (exception instanceof NotCompliantMBeanException) {
          throw (NotCompliantMBeanException)exception;
        } else if (exception instanceof InstanceNotFoundException) {
          throw (InstanceNotFoundException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        }
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      // Declared by this overload, so the no-server case needs no wrapping, unlike the overloads
      // without a loader name.
      throw new InstanceNotFoundException("No servers connected.");
    }
    return (ObjectInstance)result.getSampleResult();
  }

  /**
   * Catches the same exception types as the other createMBean loops plus InstanceNotFoundException
   * for a missing loader, still with MBeanRegistrationException ahead of MBeanException.
   */
  public ValuedMultiResult createMBeanMulti(String className, ObjectName name, ObjectName loaderName)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          ObjectInstance oiResult = mRemoteServerInfos[i].getMBeanServerConnection().createMBean(className, name, loaderName);
          results[i] = new ValuedResult(mRemoteServerInfos[i], oiResult, null);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanRegistrationException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (InstanceAlreadyExistsException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (NotCompliantMBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
      } else {
       results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }

  /**
   * @see javax.management.MBeanServerConnection#createMBean(String, ObjectName, Object[], String[])
   */
  public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
    throws ReflectionException, InstanceAlreadyExistsException,
    MBeanRegistrationException, MBeanException,
    NotCompliantMBeanException, IOException
  {
    // The same params array and signature go to every server, so each server builds its instance
    // with the same constructor arguments.
    ValuedMultiResult result = createMBeanMulti(className, name, params, signature);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null)
      {
        if (exception instanceof ReflectionException) {
          throw (ReflectionException)exception;
        } else if (exception instanceof InstanceAlreadyExistsException) {
          throw (InstanceAlreadyExistsException)exception;
        } else if (exception instanceof MBeanRegistrationException) {
          throw (MBeanRegistrationException)exception;
        } else if (exception instanceof MBeanException) {
          throw (MBeanException)exception;
        } else if (exception instanceof NotCompliantMBeanException) {
          throw (NotCompliantMBeanException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        }
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      // Wrapped for the same reason as in the two-argument overload: this throws clause also lacks
      // InstanceNotFoundException.
      throw new ReflectionException(new InstanceNotFoundException("No servers connected."), "No servers connected.");
    }
    return (ObjectInstance)result.getSampleResult();
  }

  /**
   * Per-server creation with constructor arguments. A server where the constructor fails records
   * its exception while later servers are still asked.
   */
  public ValuedMultiResult createMBeanMulti(String className, ObjectName name, Object params[], String[] signature)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          ObjectInstance oiResult = mRemoteServerInfos[i].getMBeanServerConnection().createMBean(className, name, params, signature);
          results[i] = new ValuedResult(mRemoteServerInfos[i], oiResult, null);
        }
        catch (InstanceAlreadyExistsException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanRegistrationException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (NotCompliantMBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }
  /**
   * @see javax.management.MBeanServerConnection#createMBean(String, ObjectName, ObjectName, Object[], String[])
   */
  public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
    throws ReflectionException, InstanceAlreadyExistsException,
    MBeanRegistrationException, MBeanException,
    NotCompliantMBeanException, InstanceNotFoundException, IOException
  {
    // Combines a loader lookup and constructor arguments on each server. Any recorded exception is
    // rethrown in preference to the successes from other servers, and those instances are left
    // registered.
    ValuedMultiResult result = createMBeanMulti(className, name, loaderName, params, signature);
    if (result.hasException()) {
      Exception exception = result.getFirstException();
      if (exception != null)
      {
        if (exception instanceof ReflectionException) {
          throw (ReflectionException)exception;
        } else if (exception instanceof InstanceAlreadyExistsException) {
          throw (InstanceAlreadyExistsException)exception;
        } else if (exception instanceof MBeanRegistrationException) {
          throw (MBeanRegistrationException)exception;
        } else if (exception instanceof MBeanException) {
          throw (MBeanException)exception;
        } else if (exception instanceof NotCompliantMBeanException) {
          throw (NotCompliantMBeanException)exception;
        } else if (exception instanceof InstanceNotFoundException) {
          throw (InstanceNotFoundException)exception;
        } else if (exception instanceof IOException) {
          throw (IOException)exception;
        }
      }
    }
    if (0 == result.getSuccessfullyInvokedCount()) {
      // This overload declares InstanceNotFoundException, so the no-server case is thrown as that
      // type directly.
      throw new InstanceNotFoundException("No servers connected.");
    }
    return (ObjectInstance)result.getSampleResult();
  }

  /**
   * Final per-server loop. Every checked type the remote call declares is caught, so each
   * connected server gets its own slot value or exception.
   */
  public ValuedMultiResult createMBeanMulti(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
  {
    ValuedResult results[] = new ValuedResult[mRemoteServerInfos.length];
    for (int i = 0; i < mRemoteServerInfos.length; i ++) {
      if (mRemoteServerInfos[i] != null && mRemoteServerInfos[i].isConnected()) {
        try {
          ObjectInstance oiResult = mRemoteServerInfos[i].getMBeanServerConnection().createMBean(className, name, loaderName, params, signature);
          results[i] = new ValuedResult(mRemoteServerInfos[i], oiResult, null);
        }
        catch (InstanceNotFoundException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (InstanceAlreadyExistsException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanRegistrationException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (IOException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (ReflectionException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (MBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }
        catch (NotCompliantMBeanException e) {
          results[i] = new ValuedResult(mRemoteServerInfos[i], null, e);        
        }        
      } else {
        results[i] = new ValuedResult(mRemoteServerInfos[i], true);
      }
    }
    return new ValuedMultiResult(results);
  }
  
}
