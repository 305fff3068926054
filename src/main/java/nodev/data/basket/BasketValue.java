package nodev.data.basket;

///
///   Value stored in the basket.
///
///   The value can be an integer number, a character sequence or an
///   object reference.
///
public final class BasketValue
{
  /// Home  ///

  private long m_ival = 0;
  /**
   * The three slots are independent: setting one leaves the others unchanged, and only reset
   * clears all of them.
   */
  private CharSequence m_sval = null;
  private Object m_oval = null;

  /// Instance  ///

  public BasketValue reset()
  {
    m_ival = 0;
    m_sval = null;
    m_oval = null;
    return this;
  }

  public BasketValue setNumber(long value)
  {
    m_ival = value;
    return this;
  }

  public int castToInt()
  {
    // Keeps only the low 32 bits of the stored number.
    return (int)m_ival;
  }

  public long castToLong()
  {
    return m_ival;
  }

  public BasketValue setSeries(CharSequence value)
  {
    m_sval = value;
    return this;
  }

  public String castToString()
  {
    // Throws NullPointerException when no series was set.
    return m_sval.toString();
  }

  public CharSequence castToCharSequence()
  {
    return m_sval;
  }

  public <T> BasketValue setObject(T value)
  {
    m_oval = value;
    return this;
  }

  public <T> T castToObject(Class<T> type)
  {
    // Throws ClassCastException on a type mismatch; an unset object yields null.
    return type.cast(m_oval);
  }
}
