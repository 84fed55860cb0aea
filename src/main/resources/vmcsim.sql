-- The simulator's database: sqlite3 vmcsim.db < vmcsim.sql
-- Prices are in cents, the prepare time in seconds. The program reads the product columns by
-- position and uses product_id - 1 as the row's place, so ids run 1, 2, 3... in order.
CREATE TABLE products (
  product_id INTEGER PRIMARY KEY,
  product_name TEXT NOT NULL,
  product_price_cash INTEGER NOT NULL,
  product_price_cashless INTEGER NOT NULL,
  reserved_1 TEXT,
  reserved_2 TEXT,
  reserved_3 TEXT,
  product_prepare_time INTEGER NOT NULL
);
INSERT INTO products (product_id, product_name, product_price_cash, product_price_cashless, product_prepare_time) VALUES
  (1, 'Espresso', 120, 130, 5),
  (2, 'Cappuccino', 250, 260, 8),
  (3, 'Hot chocolate', 200, 210, 6),
  (4, 'Tea', 100, 110, 4),
  (5, 'Mineral water', 80, 90, 2);

CREATE TABLE vend_settings (
  vend_name TEXT PRIMARY KEY,
  vend_value TEXT NOT NULL
);
INSERT INTO vend_settings (vend_name, vend_value) VALUES
  ('multivend', '0'),
  ('forcevend', '0'),
  ('csls1_multivend', '0'),
  ('csls2_multivend', '0'),
  ('csls1_basket', '0'),
  ('csls2_basket', '0'),
  ('csls1_show_credit', '0'),
  ('csls2_show_credit', '0'),
  ('max_credit', '1000'),
  ('max_change', '500'),
  ('log_visible', '1');
